// Stand-in for the platform's kd.bos.govern.eventdata.types.LimitEvent: the kinds of limit event.
package kd.bos.govern.eventdata.types;

public abstract class LimitEvent {
    public static class ComponentLimitEvent extends LimitEvent {
        private static final ComponentLimitEvent INSTANCE = new ComponentLimitEvent();

        public static ComponentLimitEvent getInstance() {
            return INSTANCE;
        }
    }
}
