/*
 * Version record filled by Gson. The public fields are set by reflection, so renaming a field
 * breaks the mapping.
 */
package com.torbelor.donghang.oaz6.http.entity;

/**
 * 版本信息;字段名即 JSON 的键,大小写不可改
 */
public class Version {
    public String Version;
    public boolean IsValid;
    public String Remark;
    public String FileSize;
    /** 热更新包地址,整包更新时为空 */
    public String FilePath;
    /**
     * Only Version and IsValid have getters; the other fields are read directly.
     */
    public boolean IsMustUpdate;

    public String getVersion() {
        return Version;
    }

    public boolean isValid() {
        return IsValid;
    }
}
