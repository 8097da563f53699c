/*
 * Marks a method for RxBus registration, with an optional event code and the thread its calls run
 * on.
 */
package app.event;

import com.calsatro.wx.rxbus2.ThreadMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps the annotation readable by reflection in register.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)//反射
@Target(ElementType.METHOD)
public @interface Subscribe {
    //标记事件的类型
    int code() default -1;
    //标记事件的处理线程切换
    ThreadMode threadMode() default ThreadMode.CURRENT_THREAD;
}
