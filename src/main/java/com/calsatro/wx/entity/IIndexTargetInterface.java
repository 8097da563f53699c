package com.calsatro.wx.entity;

/**
 * 索引的target Interface
 */

public interface IIndexTargetInterface {

    /**
     * 索引的target
     *
     * @return 　String
     */
    String getTarget();
}
