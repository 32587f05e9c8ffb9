/**
 * Callback that receives an int code naming which source raised the event.
 */
public interface EventSink
{
    void callBackOnEvent(int nwhere);

}
