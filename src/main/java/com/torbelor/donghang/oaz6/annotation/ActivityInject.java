/*
 * Class-level settings that BaseActivity reads at runtime: the layout to inflate, the toolbar
 * title string and the navigation icon, with -1 meaning not set.
 */
package com.torbelor.donghang.oaz6.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description:初始化activity的注视
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityInject {

    int contentViewId() default -1; //内容布局id

    int toolBarTitle() default -1;//标题id

    int toolBarNavigationIcon() default -1;//返回图片id

}
