/*
 * Reads an input stream to its end in 1 KB chunks and decodes the collected bytes as UTF-8 text.
 */
package com.yt.mianzhuang.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamTools {
	public static String covert2String(InputStream in){		
		int len;
		String result="";
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while((len=in.read(buffer))!=-1){
				baos.write(buffer, 0, len);
			}
			// If reading fails, the IOException is printed and the empty string is returned
			// instead.
			result = new String(baos.toByteArray(),"utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}   
		finally{
			// The input stream is closed here in every case, so callers must not reuse it
			// afterwards.
			if((in!=null)||(baos!=null)){
				try {
					in.close();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		return result;
	}
}
