/*
 * Plain carrier for advertisement fields; @Expose keeps every field when Gson filters by exposure.
 */
package com.torbelor.donghang.oaz6.model;

import com.google.gson.annotations.Expose;

public class AdvertiseModel {

    @Expose
    public String Title;
    @Expose
    public String InputTime;
    @Expose
    public String Inputer;
    @Expose
    public String ID;
    @Expose
    public boolean IsLink;
    @Expose
    public String LinkAddress;
    @Expose
    public String FilePath;

}
