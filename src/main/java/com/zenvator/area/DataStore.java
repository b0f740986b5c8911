package com.zenvator.area;

/**
 * 用户配置的数据存储
 */
public class DataStore {
}
