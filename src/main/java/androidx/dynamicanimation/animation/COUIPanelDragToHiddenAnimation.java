package androidx.dynamicanimation.animation;

/**
 * 面板拖拽隐藏 (drag to hidden) 动画
 * @hide
 */
public class COUIPanelDragToHiddenAnimation extends DynamicAnimation {
    /** @hide */
    static final class DragForce {
        /**
         * Decay rate per second. It is negative, so exp(k * t) shrinks; a 16 ms frame gives
         * exp(-4.2 * 0.016) ≈ 0.935.
         */
        private float k = -4.2f;
        private float threshold;
        private long startTime = 0;
        private long endTime = 0;
        private float startSpeed = 0;
        private float endSpeed = 0;
        private float startValue = 0;
        private float endValue = 0;

        private final DynamicAnimation.MassState state = new DynamicAnimation.MassState();

        DragForce() {
            ;
        }
        /**
         * Gets the position and velocity of the object under a drag force. Without an end speed the
         * velocity decays exponentially, otherwise both are interpolated over time.
         *
         * @param lastPosition last position used to compute the state
         * @param lastVelocity last velocity used to compute the state
         * @param nowMills     current time in milliseconds
         * @param timeElapsed  time in milliseconds elapsed since last state to compute
         * @return The position and velocity of the object.
         */
        DynamicAnimation.MassState computeState(float lastPosition, float lastVelocity, long nowMills, long timeElapsed) {
            final float deltaT = timeElapsed / 1000f;
            double decay = Math.exp(deltaT * k);
            // endSpeed comes from velocity, which stays -1 unless setVelocity stored a positive
            // value. This branch therefore runs only when no end speed was set.
            if (endSpeed < 0 ) {
                state.mVelocity = (float) (lastVelocity * decay);
                // This is the integral of lastVelocity * exp(k * t): the value moves by
                // lastVelocity / k * (exp(k * t) - 1), which stays bounded because k is negative.
                state.mValue = (float) (lastPosition  - lastVelocity / k + lastVelocity / k * Math.exp(k * timeElapsed / 1000f));
            } else {
                // This branch follows wall-clock time from start() and ignores timeElapsed.
                state.mVelocity = interpolateSpeed(nowMills);
                state.mValue = interpolatePosition(nowMills);
            }

            if (isStopped(state.mValue, state.mVelocity)) {
                state.mVelocity = 0f;
            }
            return state;
        }
        private float interpolatePosition(long nowMills) {
            // Past endTime both interpolators return their end values instead of extrapolating.
            if (nowMills >= endTime) {
                // Animation is ended
                return endValue;
            }
            // Linear over endTime - startTime, which equals duration; 60 ms into 120 ms gives the
            // halfway value. A zero duration would divide by zero.
            return startValue + (endValue - startValue) * ((nowMills - startTime) / (float)(endTime - startTime));
        }

        private float interpolateSpeed(long nowMills) {
            if (nowMills >= endTime) {
                // Animation is ended
                return endSpeed;
            }
            return startSpeed + (endSpeed - startSpeed) * ((nowMills - startTime) / (float)(endTime - startTime));
        }

        /**
         * Returns a boolean value to indicate whether the object has stopped.
         *
         * @param position value of the object
         * @param velocity velocity to be compared with the threshold
         * @return boolean value indicating whether the velocity is below the threshold
         */
        public boolean isStopped(float position, float velocity) {
            // Position is ignored; only the velocity magnitude is compared.
            return Math.abs(velocity) < threshold;
        }

        void setThreshold(float threshold) {
            // Stored scaled, so isStopped compares against threshold * 62.5.
            this.threshold = threshold * 62.5f;
        }
    }


    private final DragForce dragForce;
    private float startPosition = 0;
    /**
     * -1 means no end speed. setVelocity accepts only positive values, so a negative value here
     * means it was never called.
     */
    private float velocity = -1;
    private long startTime = 0;
    private long duration = 120;

    /**
     * Constructs a drag to hidden animation to animate a property of an object.
     *
     * @param object object whose property to animate
     * @param property property to animate
     */
    public COUIPanelDragToHiddenAnimation(
            final Object object, final FloatPropertyCompat property) {
        super(object, property);
        dragForce = new DragForce();
        // The threshold is set only here, from getValueThreshold() at construction.
        dragForce.setThreshold(getValueThreshold());
    }
    /**
     * Sets the initial value to animate from.
     *
     * @param startValue start value to be set to the animated property
     * @return the animation whose start value is set
     */
    public COUIPanelDragToHiddenAnimation setStartValue(float startValue) {
        super.setStartValue(startValue);
        return this;
    }


    /**
     * Sets the start velocity of the animation.
     *
     * @param startVelocity initial velocity of the animation
     * @return the animation whose initial velocity is set.
     */
    public COUIPanelDragToHiddenAnimation setStartVelocity(float startVelocity) {
        super.setStartVelocity(startVelocity);
        return this;
    }


    /**
     * Sets the initial position of the animation.
     *
     * @param startPosition Initial position of the animation
     * @return the animation whose initial position is set
     */
    public COUIPanelDragToHiddenAnimation setPosition(float startPosition) {
        super.setMaxValue(startPosition);
        this.startPosition = startPosition;
        return this;
    }

    /**
     * Base-class calls go through setPosition so that startPosition is recorded as well.
     */
    @Override
    public DynamicAnimation setMaxValue(float startPosition) {
        return setPosition(startPosition);
    }

    /**
     * Sets the end speed of the animation. It must be positive.
     *
     * @param endSpeed end velocity of the animation
     * @return the animation whose end velocity is set.
     */
    public COUIPanelDragToHiddenAnimation setVelocity(float endSpeed) {
        if (endSpeed <= 0) {
            throw new IllegalArgumentException("Velocity must be positive");
        }
        this.velocity = endSpeed;
        return this;
    }

    @Override
    public void start() {
        // start() and updateValueAndVelocity() both read System.currentTimeMillis, so start, end and now share one clock.
        startTime = System.currentTimeMillis();
        dragForce.startTime = startTime;
        dragForce.endTime = startTime + duration;
        dragForce.startSpeed = mVelocity;
        dragForce.endSpeed = velocity;
        dragForce.startValue = 0;
        dragForce.endValue = mMaxValue;
        super.start();
    }

    /** @hide */
    @Override
    boolean updateValueAndVelocity(long deltaT) {
        long now = System.currentTimeMillis();
        final DynamicAnimation.MassState massState =
                dragForce.computeState(mValue, mVelocity, now, deltaT);
        mValue = massState.mValue;
        mVelocity = massState.mVelocity;
        // With an end speed set, the run ends once mVelocity drops to it or the duration has passed; mValue is
        // snapped to mMaxValue in both cases.
        if ( velocity >= 0 && (mVelocity <= velocity || now >= (startTime + duration))) {
            // Last frame
            mValue = mMaxValue;
            return true;
        }
        // Outside either bound, mValue is clamped and the run ends.
        if (mValue < mMinValue) {
            mValue = mMinValue;
            return true;
        } else if (mValue > mMaxValue) {
            mValue = mMaxValue;
            return true;
        }
        if (isAtEquilibrium(mValue, mVelocity)) {
            return true;
        }
        return false;
    }

    /** @hide */
    @Override
    boolean isAtEquilibrium(float value, float velocity) {
        return value >= mMaxValue
                || value <= mMinValue
                || dragForce.isStopped(value, velocity);
    }

    /** @hide The drag force slows the velocity by exp(k * t), so dv/dt = k * v. */
    @Override
    float getAcceleration(float value, float velocity) {
        return dragForce.k * velocity;
    }

    /** @hide */
    @Override
    void setValueThreshold(float threshold) {
        dragForce.setThreshold(threshold);
    }
}
