/*
 * Keeps one shared instance, created when the class loads, whose public listener field is set
 * through setOntopListener and takes a VistorBean through isTop; nothing in this class invokes
 * that listener.
 */
package com.norvonix.conversation.api;

import com.norvonix.conversation.bean.VistorBean;

public class TopListener {
    public static TopListener instance=new TopListener();
    private TopListener(){}
    public static TopListener getInstance() {
        return instance;
    }
    public OntopListener ontopListener;

    /**
     * 设置顶置接口
     */
    public void setOntopListener(OntopListener listener){
        this.ontopListener=listener;
    }
    public  interface OntopListener{
        public void isTop(VistorBean vistorBean);
    }
}
