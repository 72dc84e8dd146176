package com.umeng.message.common.inter;

/**
 * Stand-in for the push service's client (a server that commands devices, not rebuilt here):
 * holds the result that the tag calls answer with.
 */
public interface ITagManager {

    class Result {
        /** "ok" or "fail". */
        public String status;
        /** How many tags the device holds after the call. */
        public int remain;

        public Result(String status, int remain) {
            this.status = status;
            this.remain = remain;
        }
    }
}
