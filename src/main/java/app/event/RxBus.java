/*
 * Event bus that calls annotated methods on registered objects when matching events are posted.
 * register scans an object's own methods for Subscribe and records each method's event type and
 * settings. It gives each method its own Flowable on the shared subject, filtered by type or by
 * code, moved to the chosen thread, and ending in dispatchEvent, which invokes that method by
 * reflection. post pushes any object into the subject, and unregister disposes the object's
 * subscriptions and drops its records; register, unregister and isRegistered share the instance
 * lock, which dispatchEvent also takes while copying its method list.
 */
package app.event;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import com.calsatro.wx.rxbus2.ThreadMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RxBus {
    /**
     * Serialized so post can be called from several threads at once; as a PublishSubject it gives
     * each event only to subscriptions present when it is posted, with no replay.
     */
    public final Subject<Object> subject;//被观察者
    /**
     * volatile makes the double-checked creation in getDefault publish a fully built instance to
     * other threads.
     */
    public static volatile RxBus instance;
    public Map<Object, List<Disposable>> disposables = new HashMap<>();//存放订阅事件, keyed by subscriber object
    /**
     * A key exists here from the first annotated method found in register until unregister, which
     * is what isRegistered tests.
     */
    public Map<Object, List<Class>> subscriberTypes = new HashMap<>();//存放订阅方法列表
    /**
     * Keyed by event type; dispatchEvent looks up a subscription's own entry here, so removing the
     * entry stops delivery to it.
     */
    public Map<Class, List<SubscriberMethod>> subscriberMethods = new HashMap<>();//存放订阅者方法类（主要是处理线程切换）

    public RxBus() {
        subject = PublishSubject.create().toSerialized();
    }

    //懒加载 + 多线程安全
    public static RxBus getDefault() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * @param o 注册订阅事件
     */
    public synchronized void register(Object o) {
        // getDeclaredMethods returns methods declared in the object's own class, including
        // non-public ones, but none inherited from a superclass.
        Method[] methods = o.getClass().getDeclaredMethods();
        for (Method method : methods) {
            //查找订阅注解
            if (method.isAnnotationPresent(Subscribe.class)) {
                //判断我们扫描出的方法是否带有参数
                Class<?>[] parameterTypes = method.getParameterTypes();
                Class<?> parameterType = null;
                if (parameterTypes != null && parameterTypes.length == 1) {
                    //提取参数类型
                    parameterType = parameterTypes[0];
                } else if (parameterTypes == null || parameterTypes.length == 0) {
                    //注解的方法的参数为空，用一个特殊的事件桥接
                    parameterType = VoidEvent.class;
                } else {
                    // A handler with two or more parameters is skipped entirely and never
                    // registered.
                    continue;
                }
                // For the fragment's eventBus(EventEntity) this records EventEntity.class for the
                // fragment, then builds an entry with code -1 and MAIN.
                registerType(o, parameterType);
                //获取方法上面的Subscribe注解
                Subscribe subscribeAnnotation = method.getAnnotation(Subscribe.class);
                //获取订阅类型
                int code = subscribeAnnotation.code();
                //获取线程模式
                ThreadMode threadMode = subscribeAnnotation.threadMode();
                SubscriberMethod subscriberMethod = new SubscriberMethod(o, method, parameterType, code, threadMode);
                addSubscriberMethod(parameterType, subscriberMethod);
                // Delivery can start as soon as subscribe returns; dispatchEvent waits for the
                // lock while register still holds it.
                subscribe(subscriberMethod);
            }
        }
    }

    //注销所有订阅事件
    public synchronized void unregister(Object o) {
        java.util.List<Class> subscribedTypes = subscriberTypes.get(o);
        if (subscribedTypes != null) {
            for (Class<?> eventType : subscribedTypes) {
                // Disposables are keyed by the subscriber object, so only o's subscriptions are
                // disposed. Later loop passes find nothing left to dispose.
                disposeSubscriptions(o);
                removeSubscriberMethods(o, eventType);
            }
            // Removing the key makes isRegistered false for o.
            subscriberTypes.remove(o);
        }
    }

    // Disposes all subscriptions of this subscriber object
    public final void disposeSubscriptions(Object subscriber) {
        // Only live disposables are disposed and removed; null or already-disposed entries stay in
        // the list.
        List<Disposable> list = disposables.get(subscriber);
        if (list != null) {
            Iterator<Disposable> iterator = list.iterator();
            while (iterator.hasNext()) {
                Disposable d = iterator.next();
                if (d != null && !d.isDisposed()) {
                    d.dispose();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 解除类对应的方法引用
     */
    public final void removeSubscriberMethods(Object o, Class clazz) {
        List<SubscriberMethod> subscriberMethodList = subscriberMethods.get(clazz);
        if (subscriberMethodList != null) {
            Iterator<SubscriberMethod> iterator = subscriberMethodList.iterator();
            while (iterator.hasNext()) {
                // Matched with equals, which is identity unless the subscriber class overrides it;
                // other objects' methods for the same type stay.
                if (iterator.next().subscriber.equals(o)) {
                    iterator.remove();
                }
            }
        }
    }

    //发射没有code值的事件
    public <T> Flowable<T> toObservable(Class<T> tClass) {
        // ofType passes instances of tClass and its subclasses; BUFFER queues every event when a
        // subscriber falls behind instead of dropping any.
        return subject.toFlowable(BackpressureStrategy.BUFFER)
                .ofType(tClass);//传入参数类型，返回强转后的事件源
    }

    //按code过滤事件
    public final <T> Flowable<T> toObservableByCode(final int code, final Class<T> tClass) {
        // Only RxEvent wrappers pass, and only when both code and payload type match: a wrapper
        // with code 3 and a String payload reaches a String subscriber registered with code 3 but
        // not one registered with code 4. The payload is then unwrapped and cast.
        return subject.toFlowable(BackpressureStrategy.BUFFER)
                .ofType(RxEvent.class)
                .filter(new Predicate<RxEvent>() {
                    @Override
                    public boolean test(RxEvent rxEvent) throws Exception {
                        //过滤出 对应类型 和 code 值的事件
                        return RxEvent.codeOf(rxEvent) == code &&
                                tClass.isInstance(RxEvent.eventOf(rxEvent));
                    }
                })
                .map(new Function<RxEvent, Object>() {
                    @Override
                    public Object apply(RxEvent rxEvent) throws Exception {
                        return RxEvent.eventOf(rxEvent);
                    }
                })
                //转为tClass类型
                .cast(tClass);
    }

    //桥接Object对象code参数
    public class RxEvent {
        public int code;
        public Object event;

        public final Object getEvent() {
            return event;
        }

        public static Object eventOf(RxEvent rxEvent) {
            return rxEvent.getEvent();
        }

        public final int getCode() {
            return code;
        }

        public static int codeOf(RxEvent rxEvent) {
            return rxEvent.getCode();
        }
    }

    //发射事件
    public void post(Object o) {
        // With no current subscriptions the event is simply dropped.
        subject.onNext(o);
    }

    /**
     * 以订阅者为key，将事件类型添加到对应的集合中去
     */
    public final void registerType(Object o, Class type) {
        // Types are kept once per subscriber, so two handlers taking the same event type record it
        // a single time.
        List<Class> types = subscriberTypes.get(o);
        if (types == null) {
            types = new ArrayList<>();
            subscriberTypes.put(o, types);
        }
        if (!types.contains(type)) {
            types.add(type);
        }
    }

    /**
     * 添加订阅事件的方法集合
     */
    public final void addSubscriberMethod(Class tClass, SubscriberMethod subscriberMethod) {
        List<SubscriberMethod> methods = subscriberMethods.get(tClass);
        if (methods == null) {
            methods = new ArrayList<>();
            subscriberMethods.put(tClass, methods);
        }
        // SubscriberMethod does not override equals, so this only skips the very same entry; a new
        // entry from another register call is always added.
        if (!methods.contains(subscriberMethod)) {
            methods.add(subscriberMethod);
        }
    }

    /**
     * 添加订阅事件到集合统一管理
     */
    public final void addDisposable(Object subscriber, Disposable disposable) {
        List<Disposable> disposableList = disposables.get(subscriber);
        if (disposableList == null) {
            disposableList = new ArrayList<>();
            disposables.put(subscriber, disposableList);
        }
        if (!disposableList.contains(disposable)) {
            disposableList.add(disposable);
        }
    }

    //订阅: -1默认不分code, 否则转化后的订阅
    public final void subscribe(final SubscriberMethod subscriberMethod) {
        //订阅，接收 注解类型 的事件 处理事件
        Flowable tObservable;
        // Code -1, the annotation default, selects filtering by type alone.
        if (subscriberMethod.code == -1) tObservable = toObservable(subscriberMethod.eventType);
            //eventType 只接受注解类型的事件进行处理
        else tObservable = toObservableByCode(subscriberMethod.code, subscriberMethod.eventType);
        // observeOn follows the filter, so filtering runs on the posting thread and only matching
        // events are handed to the chosen thread.
        tObservable = applyScheduler(tObservable, subscriberMethod);
        //绑定订阅处理方法
        Disposable disposable = tObservable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                //订阅处理方法
                invokeSubscriber(RxBus.this, subscriberMethod, o);
            }
        });
        // Stored under the subscriber object so disposeSubscriptions can find it on unregister.
        addDisposable(subscriberMethod.subscriber, disposable);
    }

    //线程切换
    public final Flowable applyScheduler(Flowable observable, final SubscriberMethod subscriberMethod) {
        Scheduler scheduler;
        // MAIN runs handlers on the Android main thread, NEW_THREAD on a separate new thread for
        // this subscription, and CURRENT_THREAD on the thread that called post.
        switch (subscriberMethod.threadMode) {
            case MAIN:
                scheduler = AndroidSchedulers.mainThread();
                break;
            case NEW_THREAD:
                scheduler = Schedulers.newThread();
                break;
            case CURRENT_THREAD:
                scheduler = Schedulers.trampoline();
                break;
            default:
                throw new IllegalStateException("Unknown thread mode: " + subscriberMethod.threadMode);
        }
        return observable.observeOn(scheduler);
    }

    /**
     * 执行订阅事件
     */
    public static void invokeSubscriber(RxBus rxBus, SubscriberMethod subscriberMethod, Object o) {
        rxBus.dispatchEvent(subscriberMethod, o);
    }

    //遍历执行有相应行为的事件
    public final void dispatchEvent(SubscriberMethod subscriberMethod, Object o) {
        // Lookup uses the subscription's own event type, so a method registered for a supertype
        // or interface is called too. The list is copied under the lock register/unregister hold.
        Class eventType = subscriberMethod.eventType;
        List<SubscriberMethod> subscriberMethodList;
        synchronized (this) {
            subscriberMethodList = subscriberMethods.get(eventType);
            if (subscriberMethodList != null) subscriberMethodList = new ArrayList<>(subscriberMethodList);
        }
        // Each subscription calls this for its own events, and only the entry with the same
        // subscriber, method and code is invoked; for example, two objects both handling
        // EventEntity each get one call per event, not two.
        if (subscriberMethodList != null&& subscriberMethodList.size()>0) {
            for (SubscriberMethod s : subscriberMethodList) {
                //反射获取注解
                Subscribe subs = s.method.getAnnotation(Subscribe.class);
                //获取订阅方法code，获取规定的订阅方法code，其他的注解暂不指定行为
                int eventCode = subs.code();

                if (eventCode == subscriberMethod.code) {
                    //订阅者相同 方法相同
                    if (subscriberMethod.subscriber.equals(s.subscriber) && subscriberMethod.method.equals(s.method)) {
                        s.invoke(o);
                    }
                }
            }
        }
    }

    /**
     * 判断对象是否注册订阅方法
     */
    public synchronized boolean isRegistered(Object subscriber) {
        return subscriberTypes.containsKey(subscriber);
    }
}
