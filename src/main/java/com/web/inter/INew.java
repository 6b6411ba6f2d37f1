package com.web.inter;

/**
 * 存储一个子对象，需要工厂模式的时候，需要进行进行重写生成具体的子类
 *
 */
public interface INew<T> {
    /**
     * new 一个新的实例
     *
     *
     * @return 新的实例
     */
    T newInstane();
}
