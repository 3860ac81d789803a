package com.coloros.common.utils.MediaPlayer;

/**
 * Holds the RepeatMode enum; each constant carries an integer code returned by getMode.
 */
public interface MediaPlayerState {
    enum RepeatMode {
        REPEAT_MODE_ALL(2),       // 全部循环
        REPEAT_MODE_ONE(1),       // 单视频循环
        REPEAT_MODE_OFF(0);       // 不循环

        private int mMode;

        RepeatMode(int mode) {
            mMode = mode;
        }

        public int getMode() {
            return mMode;
        }

        /**
         * Enum constants are single shared objects, so this changes the code for every user of
         * that constant in the process.
         */
        public void setMode(int mMode) {
            this.mMode = mMode;
        }
    }
}
