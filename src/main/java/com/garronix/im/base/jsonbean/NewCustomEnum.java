/*
 * Three outcome kinds, each carrying a Chinese display label that getName returns.
 */
package com.garronix.im.base.jsonbean;

public enum NewCustomEnum {
    // 定义新的枚举值
    SUCC("操作成功"),
    FAIL("操作失败"),
    WAIN("警示消息");
    // 成员变量
    private String name;
    // 构造方法
    NewCustomEnum(String name){
        this.name=name;
    }
    public String getName(){
        return name;
    }
}
