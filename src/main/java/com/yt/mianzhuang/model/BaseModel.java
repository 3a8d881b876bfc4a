/*
 * Common root that makes each model class serializable through java.io.Serializable.
 */
package com.yt.mianzhuang.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
