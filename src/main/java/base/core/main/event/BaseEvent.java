package base.core.main.event;

/**
 * Base of the events the app posts on EventBus.
 */
public class BaseEvent {
}
