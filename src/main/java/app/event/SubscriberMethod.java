/*
 * Holds one registered handler: the object, the method, its event type, code and thread mode, and
 * calls the method by reflection when RxBus dispatches an event.
 */
package app.event;

import com.calsatro.wx.rxbus2.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//订阅方法类
public class SubscriberMethod {
    //订阅方法
    public Method method;
    //线程模式
    public ThreadMode threadMode;
    //方法参数
    public Class<?> eventType;
    //订阅者
    public Object subscriber;
    //标记code
    public int code;

    public SubscriberMethod(Object o, Method method, Class<?> eventType, int code, ThreadMode threadMode) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
        subscriber = o;
        this.code = code;
    }

    //反射派发执行订阅方法
    public void invoke(Object o) {
        // Errors from the call are printed, not rethrown, so a failing handler does not end its
        // bus subscription; a private handler fails with IllegalAccessException since the method
        // is never made accessible.
        try {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes != null && parameterTypes.length == 1) {
                method.invoke(subscriber, o);
            } else if (parameterTypes == null || parameterTypes.length == 0) {
                method.invoke(subscriber);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
