/*
 * Declares no fields, so an instance carries no data beyond its type.
 */
package com.zenvator.education.model;

import java.io.Serializable;

/**
 * 空类转换
 */

public class EmptyBean implements Serializable {

    private static final long serialVersionUID = -6265806594161241132L;
}
