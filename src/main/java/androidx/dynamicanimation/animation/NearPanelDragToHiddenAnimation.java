package androidx.dynamicanimation.animation;

/**
 * 面板拖拽隐藏 (drag to hidden) 动画
 * @hide
 */
public class NearPanelDragToHiddenAnimation extends DynamicAnimation {
    static final class DragForce {
        /**
         * Decay rate per second. It is negative, so velocity shrinks by exp(k * t); one 16 ms
         * frame keeps about 93.5%.
         */
        private float k = -4.2f;
        private float threshold;
        private long startTime = 0;
        private long endTime = 0;
        private float startSpeed = 0;
        private float endSpeed = 0;
        private float startValue = 0;
        private float endValue = 0;
        private final MassState state = new MassState();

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
        MassState computeState(float lastPosition, float lastVelocity, long nowMills, long timeElapsed) {
            final float deltaT = timeElapsed / 1000f;
            double decay = Math.exp(deltaT * k);
            // velocity defaults to -1 and setVelocity rejects values of zero or less. Decay
            // therefore runs only when setVelocity was never called.
            if (endSpeed < 0 ) {
                state.mVelocity = (float) (lastVelocity * decay);
                // This is the closed-form integral of the decaying velocity: the value shifts by
                // lastVelocity / k * (exp(k * t) - 1).
                state.mValue = (float) (lastPosition  - lastVelocity / k + lastVelocity / k * Math.exp(k * timeElapsed / 1000f));
            } else {
                // Interpolation uses nowMills against the times set in start(), not timeElapsed.
                state.mVelocity = interpolateSpeed(nowMills);
                state.mValue = interpolatePosition(nowMills);
            }

            // Velocity is zeroed below the threshold in either branch.
            if (isStopped(state.mValue, state.mVelocity)) {
                state.mVelocity = 0f;
            }
            return state;
        }
        private float interpolatePosition(long nowMills) {
            if (nowMills >= endTime) {
                // Animation is ended
                return endValue;
            }
            // The fraction (now - startTime) / duration; 30 ms of 120 ms gives a quarter of the
            // way. duration must stay non-zero.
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
            // Only the velocity magnitude decides this.
            return Math.abs(velocity) < threshold;
        }

        void setThreshold(float threshold) {
            // Kept scaled by 62.5; comparisons use the scaled value.
            this.threshold = threshold * 62.5f;
        }
    }


    private final DragForce dragForce;
    private float startPosition = 0;
    /**
     * A negative value marks an unset end speed, which setVelocity can never store.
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
    public NearPanelDragToHiddenAnimation(
            final Object object, final FloatPropertyCompat property) {
        super(object, property);
        dragForce = new DragForce();
        // The threshold is taken once from getValueThreshold() here and not updated later.
        dragForce.setThreshold(getValueThreshold());
    }
    /**
     * Sets the initial value to animate from.
     *
     * @param startValue start value to be set to the animated property
     * @return the animation whose start value is set
     */
    public NearPanelDragToHiddenAnimation setStartValue(float startValue) {
        super.setStartValue(startValue);
        return this;
    }


    /**
     * Sets the start velocity of the animation.
     *
     * @param startVelocity initial velocity of the animation
     * @return the animation whose initial velocity is set.
     */
    public NearPanelDragToHiddenAnimation setStartVelocity(float startVelocity) {
        super.setStartVelocity(startVelocity);
        return this;
    }


    /**
     * Sets the initial position of the animation.
     *
     * @param startPosition Initial position of the animation
     * @return the animation whose initial position is set
     */
    public NearPanelDragToHiddenAnimation setPosition(float startPosition) {
        super.setMaxValue(startPosition);
        this.startPosition = startPosition;
        return this;
    }

    @Override
    public DynamicAnimation setMaxValue(float startPosition) {
        // Base-class calls route through setPosition, so startPosition stays in step.
        return setPosition(startPosition);
    }

    /**
     * Sets the end speed of the animation. It must be positive.
     *
     * @param endSpeed end velocity of the animation
     * @return the animation whose end velocity is set.
     */
    public NearPanelDragToHiddenAnimation setVelocity(float endSpeed) {
        if (endSpeed <= 0) {
            throw new IllegalArgumentException("Velocity must be positive");
        }
        this.velocity = endSpeed;
        return this;
    }

    @Override
    public void start() {
        // The start and end times use the same clock that updateValueAndVelocity() reads each frame.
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
        final MassState massState =
                dragForce.computeState(mValue, mVelocity, now, deltaT);
        mValue = massState.mValue;
        mVelocity = massState.mVelocity;
        // With an end speed set, reaching it or exceeding duration ends the run with mValue snapped to
        // mMaxValue.
        if ( velocity >= 0 && (mVelocity <= velocity || now >= (startTime + duration))) {
            // Last frame
            mValue = mMaxValue;
            return true;
        }
        // Out-of-range values are clamped to the nearer bound and end the run.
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
