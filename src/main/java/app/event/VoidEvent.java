package app.event;

// 桥接传无参方法
public class VoidEvent {
}
