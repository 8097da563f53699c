package com.calsatro.wx.entity;

/**
 * 时间索引的target Interface
 */

public interface ITimeIndexTargetInterface {

    /**
     * 索引的target
     *
     * @return 　long
     */
    long getTarget();
}
