/*
 * Gson model of a recognition result shaped as {ws:[{cw:[{w:...}]}]}. It is nested lists of words,
 * their candidates, and the candidate's text.
 */
package com.dravavio.qiwu.entity;

import java.util.List;

// 讯飞听写结果: ws 为词, cw 为候选, w 为文字
public class XFeiVoiceEntity {

    private List<WsBean> ws;

    public List<WsBean> getWs() {
        return ws;
    }

    public static class WsBean {

        private List<CwBean> cw;

        public List<CwBean> getCw() {
            return cw;
        }

        public static class CwBean {

            private String w;

            public String getW() {
                return w;
            }
        }
    }
}
