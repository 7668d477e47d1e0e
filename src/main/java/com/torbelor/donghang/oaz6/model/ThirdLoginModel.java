/*
 * Value carrier for a third-party login result: an integer type plus login flag and code strings,
 * all exposed to Gson.
 */
package com.torbelor.donghang.oaz6.model;

import com.google.gson.annotations.Expose;

public class ThirdLoginModel {

    public ThirdLoginModel(int type,String isLogin,String code){
        this.type = type;
        this.isLogin = isLogin;
        this.code = code;
    }

    @Expose
    public int type;
    @Expose
    public String isLogin;
    @Expose
    public String code;
}
