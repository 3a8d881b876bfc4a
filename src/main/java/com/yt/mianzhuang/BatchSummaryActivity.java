/*
 * Fills a read-only summary screen for one batch from the BatchModel passed in the launching
 * Intent. onCreate inflates the batchsummary layout and reads the model. It then looks up each
 * view by id and writes one formatted value into it, in a single pass with no later refresh. Most
 * grade, length, micronaire, strength and colour figures pass through the same test: a value equal
 * to zero is shown as "--" instead of a number. Weights use mixed units: gross and public weight
 * carry a "t" suffix, net weight is multiplied by 1000 and shown with "kg", and tare is shown with
 * "kg".
 */
package com.yt.mianzhuang;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.mianzhuang.model.BatchModel;

import java.text.DecimalFormat;

/**
 * 用于展示批次的检验汇总结果
 */
public class BatchSummaryActivity extends BaseActivity {
	
		/**
		 * Set once in onCreate from the Intent extra; every figure on the screen is read from this
		 * model or from the summary object it returns.
		 */
		private BatchModel selectedBatchModel; //已选择的批次信息

		/**
		 * Always prints exactly one decimal place and at least one integer digit, so 28.76 becomes
		 * "28.8" and zero becomes "0.0". It is used for the length levels and the net weight.
		 */
		DecimalFormat df = new DecimalFormat("#####0.0");
		
	    /**
	     * These view fields are assigned by findViewById in onCreate after setContentView, and
	     * they stay null until then.
	     */
	    private LinearLayout backBtnView ;  //返回上一步按钮
	    private TextView batchNoView ;		// 批次编号
	    private TextView qualityView;		// 感官质量评定
	    private TextView checkNoView;		// 已检验数/包数
	    private TextView wetPercentView; 	//平均回潮率
	    private TextView dustPercentView;	//平均含杂率
	    private TextView weightGrossView;	//合计毛重
	    private TextView weightTareView;	//合计皮重
	    private TextView weightNetPackage;	//合计净重
	    private TextView weightPublicView;	//合计公重
	    
	    private TextView checkStand;			//棉包检验指标
	    private TextView mainLength;		//主体长度级
	    private TextView avgLength;			//平均长度级

	    private TextView mainColorLevel;	//主色级
	    private TextView whiteLevel1;		//白棉一级
	    private TextView whiteLevel2;		
	    private TextView whiteLevel3;
	    private TextView whiteLevel4;
	    private TextView whiteLevel5;
	    
	    /**
	     * One view per length class, from 32 down to 25, each fed by the getMmNNLength getter of
	     * the summary with the same number.
	     */
	    private TextView length32;		    		//棉包长度分布百分比
	    private TextView length31;		
	    private TextView length30;
	    private TextView length29;	
	    private TextView length28;
	    private TextView length27;
	    private TextView length26;
	    private TextView length25;

			
		/**
		 * setContentView must run before any findViewById, or every lookup returns null.
		 * Precondition: the Intent carries a BatchModel under the key "selectedBatchModel" whose
		 * getSummary() is non-null, because both are dereferenced with no check.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.batchsummary);
	        // getSerializableExtra returns null when the key is absent, and the first use of the
	        // model when setting the batch number would then throw.
	        selectedBatchModel = ( BatchModel) getIntent().getSerializableExtra("selectedBatchModel");	     
	
	        backBtnView = ( LinearLayout )findViewById(R.id.backBtn);
	        backBtnView.setOnClickListener(new View.OnClickListener() {
	        	 
	              @Override
	              public void onClick(View v) {
	            	  // Finishing removes this screen from the back stack, so the user returns to
	            	  // whichever activity started it.
	            	  BatchSummaryActivity.this.finish();
	              }
	        	});
	        
	        
	        batchNoView = (TextView)findViewById(R.id.pici_number);
	        batchNoView.setText(selectedBatchModel.getBatchNo());
	        
	        qualityView = (TextView)findViewById(R.id.quality_flag);
	        qualityView.setText( selectedBatchModel.getSummary().getQualityFlag());
	        
	        checkNoView= (TextView)findViewById(R.id.jianyan_number);
	        // Shows the checked count over the total package count; for example, 12 checked out of
	        // 40 packages gives "12/40".
	        checkNoView.setText( String.valueOf( selectedBatchModel.getSummary().getNumberChecked()) + "/" + String.valueOf(selectedBatchModel.getPackageSize()));
	        
	        wetPercentView= (TextView)findViewById(R.id.average_moisture_regain);
	        // The raw value gets a percent sign and no zero test, so a zero rate is printed as a
	        // number rather than "--"; the dust rate below behaves the same way.
	        wetPercentView.setText( String.valueOf( selectedBatchModel.getPrecentWet()) + "%");
	        
	        dustPercentView= (TextView)findViewById(R.id.average_han_za);
	        dustPercentView.setText(String.valueOf(selectedBatchModel.getPercentDust()) + "%");
	        
	        weightTareView = (TextView)findViewById(R.id.he_ji_pi_zhong);
	        // This text has no unit, and it is overwritten further down, where tare becomes either
	        // "--" or a value with a "kg" suffix.
	        weightTareView.setText( String.valueOf( selectedBatchModel.getWeightTare()));  //单位 kg 
	        
	        weightGrossView= (TextView)findViewById(R.id.he_ji_mao_zhong);
	        // Gross and public weights are printed unformatted with a "t" suffix, unlike net
	        // weight, which goes through df and is shown in kg.
	        weightGrossView.setText(String.valueOf(selectedBatchModel.getWeightGross()) + "t");  //单位为t
	        
	        weightPublicView= (TextView)findViewById(R.id.he_ji_gong_zhong);
	        weightPublicView.setText(String.valueOf(selectedBatchModel.getWeightPublic()) + "t");  //单位为 t
	        
	        weightNetPackage= (TextView)findViewById(R.id.he_ji_jing_zhong);
	        // Net weight is multiplied by 1000 before formatting, so 2.34567 becomes 2345.67 and
	        // is shown as "2345.7kg".
	        weightNetPackage.setText( df.format(selectedBatchModel.getWeightNetPackage()*1000.0)+ "kg");  //单位 kg
	        
	        checkStand = ( TextView)findViewById(R.id.pi_jian_yan_zhi_biao);
	        // Fixed heading text set in code instead of being read from the model.
	        checkStand.setText("棉包组批各指标分布");
	        
	        mainLength = ( TextView)findViewById(R.id.main_length_level);
	        // Both length levels go through df with no zero test, so zero appears as "0.0" rather
	        // than "--".
	        mainLength.setText(df.format(selectedBatchModel.getSummary().getMainLengthLevel()));
	        
	        avgLength = ( TextView)findViewById(R.id.average_length);
	        avgLength.setText( df.format(selectedBatchModel.getSummary().getAvgLength()));
	        
	        mainColorLevel = ( TextView)findViewById(R.id.main_color_level);
	        // No zero test and no df formatting: the value is converted with String.valueOf as it
	        // stands.
	        mainColorLevel.setText(String.valueOf(selectedBatchModel.getSummary().getMainColorLevel()));
	        
	        whiteLevel1 = ( TextView)findViewById(R.id.level_one_white);
	        // The comparison is exact, so only a value equal to zero becomes "--"; a small nonzero
	        // value such as 0.0001 is still printed. The same rule repeats for every grade, length
	        // class, micronaire band, strength, length and colour value that follows.
	        if( selectedBatchModel.getSummary().getWhiteLevel1() == 0.0 ){
	        	whiteLevel1.setText("--");
	        }else{
		        whiteLevel1.setText(String.valueOf(selectedBatchModel.getSummary().getWhiteLevel1()));
	        }

	        whiteLevel2 = ( TextView)findViewById(R.id.level_two_white);
	        if(selectedBatchModel.getSummary().getWhiteLevel2() ==0.0){
	        	whiteLevel2.setText("--");
	        }else{
		        whiteLevel2.setText(String.valueOf(selectedBatchModel.getSummary().getWhiteLevel2()));
	        }

	        whiteLevel3 = ( TextView)findViewById(R.id.level_three_white);
	        if(selectedBatchModel.getSummary().getWhiteLevel3() ==0.0){
	        	whiteLevel3.setText("--");
	        }else{
		        whiteLevel3.setText(String.valueOf(selectedBatchModel.getSummary().getWhiteLevel3()));
	        }

	        whiteLevel4 = ( TextView)findViewById(R.id.level_four_white);
	        if(selectedBatchModel.getSummary().getWhiteLevel4() == 0.0){
	        	whiteLevel4.setText("--");
	        }else{
		        whiteLevel4.setText(String.valueOf(selectedBatchModel.getSummary().getWhiteLevel4()));
	        }
	        

	        whiteLevel5 = ( TextView)findViewById(R.id.level_five_white);
	        if(selectedBatchModel.getSummary().getWhiteLevel5() == 0.0){
	        	whiteLevel5.setText("--");
	        }else{
		        whiteLevel5.setText(String.valueOf(selectedBatchModel.getSummary().getWhiteLevel5()));
	        }
	        
	        
	        length32 = ( TextView)findViewById(R.id.length32);  //如果为0 显示为--
	        // Each length class reads its own getter into its own view id, so the eight blocks are
	        // independent and can be reordered without effect.
	        if(selectedBatchModel.getSummary().getMm32Length() == 0.0){
	        	length32.setText("--");
	        }else{
	        	length32.setText(String.valueOf(selectedBatchModel.getSummary().getMm32Length()));
	        }
	        
	        
	        length31 = ( TextView)findViewById(R.id.length31);
	        if(selectedBatchModel.getSummary().getMm31Length() == 0.0){
	        	length31.setText("--");
	        }else{
	        	length31.setText(String.valueOf(selectedBatchModel.getSummary().getMm31Length()));
	        }
	        
	        length30 = ( TextView)findViewById(R.id.length30);
	        if(selectedBatchModel.getSummary().getMm30Length() == 0.0){
	        	length30.setText("--");
	        }else{
	        	length30.setText(String.valueOf(selectedBatchModel.getSummary().getMm30Length()));
	        }
	        
	        length29 = ( TextView)findViewById(R.id.length29);
	        if(selectedBatchModel.getSummary().getMm29Length() == 0.0){
	        	length29.setText("--");
	        }else{
	        	length29.setText(String.valueOf(selectedBatchModel.getSummary().getMm29Length()));
	        }
	        
	        length28 = ( TextView)findViewById(R.id.length28);
	        if(selectedBatchModel.getSummary().getMm28Length() == 0.0){
	        	length28.setText("--");
	        }else{
	        	length28.setText(String.valueOf(selectedBatchModel.getSummary().getMm28Length()));
	        }
	        
	        length27 = ( TextView)findViewById(R.id.length27);
	        if(selectedBatchModel.getSummary().getMm27Length() == 0.0){
	        	length27.setText("--");
	        }else{
	        	length27.setText(String.valueOf(selectedBatchModel.getSummary().getMm27Length()));
	        }

	        length26 = ( TextView)findViewById(R.id.length26);
	        if(selectedBatchModel.getSummary().getMm26Length() == 0.0){
	        	length26.setText("--");
	        }else{
	        	length26.setText(String.valueOf(selectedBatchModel.getSummary().getMm26Length()));
	        }

	        
	        length25 = ( TextView)findViewById(R.id.length25);
	        if(selectedBatchModel.getSummary().getMm25Length() == 0.0){
	        	length25.setText("--");
	        }else{
	        	length25.setText(String.valueOf(selectedBatchModel.getSummary().getMm25Length()));
	        }

	        // Replaces the tare text set earlier: zero shows "--", and any other value gets a "kg"
	        // suffix, so a tare of 150.5 gives "150.5kg".
	        if( selectedBatchModel.getWeightTare() == 0.0) {
	        	weightTareView.setText("--");
	        }else{
	        	weightTareView.setText(String.valueOf(selectedBatchModel.getWeightTare()) + "kg");  //单位 kg 
	        }
	        	        
	        
	        // The micronaire views and the later ones are local variables, not fields, so no
	        // reference to them survives past onCreate.
	        TextView micLevelView = (TextView)findViewById(R.id.micLevel);
	        // The main micronaire level goes straight to setText, without the zero test used for
	        // the other micronaire figures.
	        micLevelView.setText( selectedBatchModel.getSummary().getMainMicronaireLevel());
	        
	        TextView micAvgView = (TextView)findViewById(R.id.micAvgValue);
	        if( selectedBatchModel.getSummary().getAvgMicronaireValue() == 0.0){
	        	micAvgView.setText("--");
	        }else{
	        	micAvgView.setText(String.valueOf(selectedBatchModel.getSummary().getAvgMicronaireValue()));
	        }
	        
	        // The five bands are filled in the order C1, B1, A, B2, C2, each with its own view id
	        // and getter and each showing "--" for zero.
	        TextView micLevelC1View = (TextView)findViewById(R.id.c1);
	        if( selectedBatchModel.getSummary().getMicronaireLevelC1() == 0.0 ){
	        	micLevelC1View.setText("--");
	        }else{
	        	micLevelC1View.setText(String.valueOf(selectedBatchModel.getSummary().getMicronaireLevelC1()));
	        }
	        
	        
	        TextView micLevelB1View = (TextView)findViewById(R.id.b1);
	        if( selectedBatchModel.getSummary().getMicronaireLevelB1() == 0.0){
	        	micLevelB1View.setText("--");
	        }else{
	        	micLevelB1View.setText(String.valueOf(selectedBatchModel.getSummary().getMicronaireLevelB1()));
	        }

	        TextView micLevelAView = (TextView)findViewById(R.id.a);
	        if( selectedBatchModel.getSummary().getMicronaireLevelA() == 0.0) {
	        	micLevelAView.setText("--");
	        }else{
	        	micLevelAView.setText(String.valueOf(selectedBatchModel.getSummary().getMicronaireLevelA()));
	        }
	        

	        TextView micLevelB2View = (TextView)findViewById(R.id.b2);
	        if( selectedBatchModel.getSummary().getMicronaireLevelB2() == 0.0){
	        	micLevelB2View.setText("--");
	        }else{
	        	micLevelB2View.setText(String.valueOf(selectedBatchModel.getSummary().getMicronaireLevelB2()));
	        }

	        TextView micLevelC2View = (TextView)findViewById(R.id.c2);
	        if( selectedBatchModel.getSummary().getMicronaireLevelC2() == 0.0){
	        	micLevelC2View.setText("--");
	        }else{
	        	micLevelC2View.setText(String.valueOf(selectedBatchModel.getSummary().getMicronaireLevelC2()));
	        }

	        // Minimum, maximum and average strength share the zero-as-"--" rule and are printed
	        // with String.valueOf, not df.
	        TextView minStrength = (TextView)findViewById(R.id.minStrength);
	        if(selectedBatchModel.getSummary().getPctMinStrength() == 0.0 ){
	        	minStrength.setText("--");
	        }else{
	        	minStrength.setText(String.valueOf(selectedBatchModel.getSummary().getPctMinStrength()));
	        }
	        
	        TextView maxStrength = (TextView)findViewById(R.id.maxStrength);
	        if(selectedBatchModel.getSummary().getPctMaxStrength() == 0.0 ){
	        	maxStrength.setText("--");
	        }else{
	        	maxStrength.setText(String.valueOf(selectedBatchModel.getSummary().getPctMaxStrength()));
	        }
	        
	        TextView avgStrength = (TextView)findViewById(R.id.avgStrength);
	        if(selectedBatchModel.getSummary().getPctAvgStrength() == 0.0 ){
	        	avgStrength.setText("--");
	        }else{
	        	avgStrength.setText(String.valueOf(selectedBatchModel.getSummary().getPctAvgStrength()));
	        }

	        // Getter names and view ids differ here: the lightYelLevel values go to the wu_mian
	        // views, and the yellowLevel values below go to the light_yellow views. Match on the
	        // id when changing either side.
	        TextView lightYelLevel1 = (TextView)findViewById(R.id.level_one_wu_mian);
	        if(selectedBatchModel.getSummary().getLightYelLevel1() == 0.0 ){
	        	lightYelLevel1.setText("--");
	        }else{
	        	lightYelLevel1.setText(String.valueOf(selectedBatchModel.getSummary().getLightYelLevel1()));
	        }

	        TextView lightYelLevel2 = (TextView)findViewById(R.id.level_two_wu_mian);
	        if(selectedBatchModel.getSummary().getLightYelLevel2() == 0.0 ){
	        	lightYelLevel2.setText("--");
	        }else{
	        	lightYelLevel2.setText(String.valueOf(selectedBatchModel.getSummary().getLightYelLevel2()));
	        }

	       
	        TextView lightYelLevel3 = (TextView)findViewById(R.id.level_three_wu_mian);
	        if(selectedBatchModel.getSummary().getLightYelLevel3() == 0.0 ){
	        	lightYelLevel3.setText("--");
	        }else{
	        	lightYelLevel3.setText(String.valueOf(selectedBatchModel.getSummary().getLightYelLevel3()));
	        }

	        TextView yellowLevel1 = (TextView)findViewById(R.id.level_one_light_yellow);
	        if(selectedBatchModel.getSummary().getYellowLevel1() == 0.0 ){
	        	yellowLevel1.setText("--");
	        }else{
	        	yellowLevel1.setText(String.valueOf(selectedBatchModel.getSummary().getYellowLevel1()));
	        }

	        TextView yellowLevel2 = (TextView)findViewById(R.id.level_two_light_yellow);
	        if(selectedBatchModel.getSummary().getYellowLevel2() == 0.0 ){
	        	yellowLevel2.setText("--");
	        }else{
	        	yellowLevel2.setText(String.valueOf(selectedBatchModel.getSummary().getYellowLevel2()));
	        }

	        
	        // R.id.minLength, maxLength and avgLength are separate views from the average_length
	        // view filled earlier through df.
	        TextView minLength = (TextView)findViewById(R.id.minLength);
	        if(selectedBatchModel.getSummary().getPctMinLength() == 0.0 ){
	        	minLength.setText("--");
	        }else{
	        	minLength.setText(String.valueOf(selectedBatchModel.getSummary().getPctMinLength()));
	        }

	        TextView maxLength = (TextView)findViewById(R.id.maxLength);
	        if(selectedBatchModel.getSummary().getPctMaxLength() == 0.0 ){
	        	maxLength.setText("--");
	        }else{
	        	maxLength.setText(String.valueOf(selectedBatchModel.getSummary().getPctMaxLength()));
	        }

	        
	        // This local shadows the avgLength field, which still refers to the average_length
	        // view assigned before.
	        TextView avgLength = (TextView)findViewById(R.id.avgLength);
	        if(selectedBatchModel.getSummary().getPctAvgLength() == 0.0 ){
	        	avgLength.setText("--");
	        }else{
	        	avgLength.setText(String.valueOf(selectedBatchModel.getSummary().getPctAvgLength()));
	        }
	        
	        
	        // The +b and Rd averages are the last values filled, and both show "--" when zero.
	        TextView bPlus = (TextView)findViewById(R.id.average_value_b);
	        if(selectedBatchModel.getSummary().getPctAvgPlusB() == 0.0 ){
	        	bPlus.setText("--");
	        }else{
	        	bPlus.setText(String.valueOf(selectedBatchModel.getSummary().getPctAvgPlusB()));
	        }
	        
	        
	        // A zero Rd average shows "--"; any other value is printed with String.valueOf, with
	        // no unit or rounding.
	        TextView avgRdView = (TextView)findViewById(R.id.average_value_Rd);
	        if(selectedBatchModel.getSummary().getPctAvgRd() == 0.0 ){
	        	avgRdView.setText("--");
	        }else{
	        	avgRdView.setText(String.valueOf(selectedBatchModel.getSummary().getPctAvgRd()));
	        }
	        
	        
	        
			
	}
}
