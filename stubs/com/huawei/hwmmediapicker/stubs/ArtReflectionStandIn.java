package com.huawei.hwmmediapicker.stubs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's runtime (ART) reflection under Robolectric's JVM, for EventBus: ART lets
 * reflection call a public method of a class that is not public, such as an anonymous subscriber;
 * the JVM refuses. install(), before anything uses EventBus, gives the default bus an index that
 * finds the @Subscribe methods itself and makes them callable.
 */
public final class ArtReflectionStandIn implements SubscriberInfoIndex {
    private ArtReflectionStandIn() {
    }

    public static void install() {
        try {
            EventBus.builder().addIndex(new ArtReflectionStandIn()).installDefaultEventBus();
        } catch (EventBusException alreadyInstalled) {
            // the default bus of this class loader has it already
        }
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        List<SubscriberMethod> methods = new ArrayList<>();
        for (Method method : subscriberClass.getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null) {
                method.setAccessible(true);
                methods.add(new SubscriberMethod(method, method.getParameterTypes()[0], subscribe.threadMode(),
                        subscribe.priority(), subscribe.sticky()));
            }
        }
        SubscriberMethod[] found = methods.toArray(new SubscriberMethod[0]);
        return new SubscriberInfo() {
            @Override
            public Class<?> getSubscriberClass() {
                return subscriberClass;
            }

            @Override
            public SubscriberMethod[] getSubscriberMethods() {
                return found;
            }

            @Override
            public SubscriberInfo getSuperSubscriberInfo() {
                return null;
            }

            @Override
            public boolean shouldCheckSuperclass() {
                return true;
            }
        };
    }
}
