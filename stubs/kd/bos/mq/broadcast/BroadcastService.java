// Stand-in for the platform's kd.bos.mq.broadcast.BroadcastService, the message queue's broadcast. It delivers to
// every node it knows, which here is this JVM: it calls className's public static method of that name with params,
// as a node's consumer does.
package kd.bos.mq.broadcast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class BroadcastService {
    public static void broadcastMessage(String className, String method, Object[] params) throws Exception {
        for (Method m : Class.forName(className).getMethods()) {
            if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == params.length) {
                m.invoke(null, params);
                return;
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }
}
