/*
 * Holds one region record from a nationwide hierarchy, with every field kept as a String, and is
 * Serializable so it can travel in Intent extras or Bundles; a region's parent is the record whose
 * areaId equals this record's areaUpid.
 */
package com.zenvator.area;

import java.io.Serializable;

/**
 * 全国区域
 */
public class AreaBean implements Serializable {


    /**
     * Fixed, so serialized copies stay readable after fields are added or removed.
     */
    private static final long serialVersionUID = 6487274674484219674L;
    // "areaName": "北京", //名称
    private String areaName;

    // "areaId": "11", //ID
    private String areaId;

    // "areaLevel": "1", //等级 一级（1） 二级（2） 三级（3）
    private String areaLevel;

    // "areaUpid": "", //上级ID 最顶级 是""
    private String areaUpid;

    // "areaUseType": "01", //使用类型
    private String areaUseType;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    /**
     * The level arrives as text, so compare it with equals against "1", "2" or "3", not as a
     * number.
     */
    public String getAreaLevel() {
        return areaLevel;
    }

    public void setAreaLevel(String areaLevel) {
        this.areaLevel = areaLevel;
    }

    public String getAreaUpid() {
        return areaUpid;
    }

    public void setAreaUpid(String areaUpid) {
        this.areaUpid = areaUpid;
    }

    public String getAreaUseType() {
        return areaUseType;
    }

    public void setAreaUseType(String areaUseType) {
        this.areaUseType = areaUseType;
    }

    @Override
    public String toString() {
        // Lists every field for logging; an unset field prints as null.
        return "AreaBean{" +
                "areaName='" + areaName + '\'' +
                ", areaId='" + areaId + '\'' +
                ", areaLevel='" + areaLevel + '\'' +
                ", areaUpid='" + areaUpid + '\'' +
                ", areaUseType='" + areaUseType + '\'' +
                '}';
    }
}
