/*
 * Contract a presenter calls through to release its model's resources.
 */
package com.galvito.baselib.baseMvp;

public interface IBaseModel {
    /**
     * 销毁
     */
    void destroy();
}
