package com.welmerex.gaea.client.html.view;

/**
 * 
 *         作用：主要是为了保持数据，同步调用时候要用到。
 */
class ReturnValueHolder {

    // 返回参数
    public String retValue = "";
}
