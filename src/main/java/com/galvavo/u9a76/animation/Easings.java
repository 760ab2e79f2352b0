/*
 * Collects easing curves as Interpolator classes, grouped into nested classes by family, and
 * exposes one shared instance of each as a public static field. Each curve turns a progress value
 * into an eased value, built so that inputs 0 and 1 land on or near 0 and 1. The In variants
 * change slowly at the start, the Out variants slowly at the end, and the InOut variants double
 * the input, branch at 0.5 and scale each half by 0.5. The Back and Elastic curves pass beyond 0
 * or 1 before settling.
 */
package com.galvavo.u9a76.animation;

public class Easings
{
    /**
     * Quadratic ease-out: squares the remaining distance 1 - input and subtracts it from 1, so
     * input 0.5 gives 1 - 0.25 = 0.75.
     */
    public static class QuadOut implements Interpolator
    {
        @Override
        public float interpolate(float input)
        {
            float inverse = 1.0F - input;
            return 1.0F - inverse * inverse;
        }
    }

    /**
     * No interpolate method here changes a field, so one shared instance can drive any number of
     * tweens at once.
     */
    public static final Interpolator circOut    = new Circ.CircOut();
    public static final Interpolator circIn     = new Circ.CircIn();
    public static final Interpolator circInOut  = new Circ.CircInOut();

    public static final Interpolator backIn     = new Back.BackIn();
    public static final Interpolator backOut    = new Back.BackOut();
    public static final Interpolator backInOut  = new Back.BackInOut();

    public static final Interpolator elasticOut = new Elastic.ElasticOut();

    public static final Interpolator linear     = new Linear.LinearIdentity();
    public static final Interpolator linearAlt  = new Linear.LinearIdentityAlt();
    public static final Interpolator linearSecond  = new Linear.LinearIdentitySecond();
    public static final Interpolator linearThird  = new Linear.LinearIdentityThird();

    public static final Interpolator expoInOut  = new Expo.ExpoInOut();
    public static final Interpolator expoIn     = new Expo.ExpoIn();
    public static final Interpolator expoOut    = new Expo.ExpoOut();

    /**
     * TweenScheduler.start assigns this instance to any TweenState that arrives without an
     * interpolator.
     */
    public static final Interpolator quadOut    = new QuadOut();

    public static class Circ
    {
        /**
         * Follows a quarter circle, 1 - sqrt(1 - input^2), so input 0.6 gives 1 - 0.8 = 0.2;
         * inputs outside -1..1 make the root's argument negative and Math.sqrt returns NaN.
         */
        public static class CircIn implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                return -(float) (Math.sqrt(1.0F - input * input) - 1.0D);
            }
        }

        public static class CircInOut implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                double value;
                // The first half uses the CircIn shape scaled by 0.5; the second shifts the
                // doubled input down by 2 so it runs from -1 to 0 and adds 0.5. Input 0.25 becomes
                // 0.5 and gives -0.5 * (0.866 - 1) ≈ 0.067, and input 1 becomes 0 after the shift
                // and gives exactly 1.
                if ((input *= 2.0F) < 1.0F)
                    value = -0.5D * (Math.sqrt(1.0F - input * input) - 1.0D);
                else
                    value = 0.5D * (Math.sqrt(1.0F - (input -= 2.0F) * input) + 1.0D);

                return (float) value;
            }
        }

        public static class CircOut implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                // Input is shifted to input - 1 before squaring, so input 0.4 gives sqrt(1 - 0.36)
                // = 0.8 and input 1 gives 1.
                return (float) Math.sqrt(1.0f - (input -= 1.0f) * input);
            }
        }
    }

    public static class Elastic
    {
        public static class ElasticOut implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                // Both endpoints are returned directly; at input 1 the formula alone gives about 1
                // + 2^-10 * 0.5 ≈ 1.0005, not 1.
                if (input == 0.0F)
                    return 0.0F;
                else
                {
                    // Between the endpoints a sine with period 0.3 swings around 1, damped by
                    // 2^(-10 * input); at input 0.15 the sine's argument is pi/2, giving 1 +
                    // 2^-1.5 ≈ 1.354, an overshoot past 1.
                    if (input == 1.0F)
                        return 1.0F;
                    else
                        return (float) (Math.pow(2.0D, -10.0F * input) * Math.sin((input - 0.075F) * Math.PI * 2.0D / 0.3F) + 1.0D);
                }
            }
        }
    }

    /**
     * Each of the four classes returns input unchanged, so progress maps straight to output; they
     * differ only as classes.
     */
    public static class Linear
    {
        public static class LinearIdentity implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                return input;
            }
        }

        public static class LinearIdentityAlt implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                return input;
            }
        }

        public static class LinearIdentityThird implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                return input;
            }
        }

        public static class LinearIdentitySecond implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                return input;
            }
        }
    }

    public static class Expo
    {
        public static class ExpoIn implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                // Input 1 gives 1 - 0.001 = 0.999 and input 0 gives 2^-10 - 0.001, just below
                // zero, so neither endpoint is exact.
                return (float) (Math.pow(2.0D, 10.0f * (input - 1.0f)) - 0.001D);
            }
        }

        public static class ExpoInOut implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                // At input 0.5 the doubled value is 1, which takes the second branch and gives 0.5
                // * (2 - 1) = 0.5, meeting the first branch's limit. Input 0 gives 0.5 * 2^-10 and
                // input 1 gives 0.5 * (2 - 2^-10), both within about 0.0005 of 0 and 1.
                input *= 2.0F;

                if (input < 1.0F)
                    return (float) (Math.pow(2.0D, 10.0F * (input - 1.0F)) * 0.5D);

                return (float) (0.5D * (2.0D - Math.pow(2.0D, -10.0F * (input - 1.0F))));
            }
        }

        public static class ExpoOut implements Interpolator
        {
            @Override
            public float interpolate(float input)
            {
                // Input 0 gives exactly 0 and input 1 gives 1 - 2^-10 ≈ 0.999.
                return (float) (1.0D - Math.pow(2.0D, -10.0F * input));
            }
        }
    }

    public static class Back
    {
        /**
         * Each Back instance copies this into its own field when constructed, so a later change
         * here reaches only instances built after it.
         */
        private static float overshoot = 1.70158F;

        public static class BackInOut implements Interpolator
        {
            private float overshoot = Back.overshoot;
            /**
             * The in-out curve uses 1.70158 * 1.525 ≈ 2.5949 for both halves.
             */
            private float overshootScaled = Back.overshoot * 1.525F;

            @Override
            public float interpolate(float input)
            {
                double value;
                // The second half shifts the doubled input by -2 so it runs from -1 to 0, and adds
                // 2 inside the 0.5 factor; input 1 becomes 0 and lands on 0.5 * 2 = 1.
                if ((input *= 2.0F) < 1.0F)
                    value = 0.5D * input * input * ((overshootScaled + 1.0F) * input - overshootScaled);
                else
                    value = 0.5D * ((input -= 2.0F) * input * ((overshootScaled + 1.0F) * input + overshootScaled) + 2.0F);

                return (float) value;
            }
        }

        public static class BackIn implements Interpolator
        {
            private float overshoot = Back.overshoot;

            @Override
            public float interpolate(float input)
            {
                // The curve dips below zero before rising: input 0.5 gives 0.25 * (2.70158 * 0.5 -
                // 1.70158) ≈ -0.088, while inputs 0 and 1 map to 0 and 1.
                return input * input * ((overshoot + 1.0F) * input - overshoot);
            }
        }

        public static class BackOut implements Interpolator
        {
            private float overshoot = Back.overshoot;

            @Override
            public float interpolate(float input)
            {
                // Mirrors BackIn at the end by shifting input by -1 first: input 0.5 gives 0.25 *
                // (-1.35079 + 1.70158) + 1 ≈ 1.088, overshooting 1 before settling there at input
                // 1.
                return (input -= 1.0F) * input * ((overshoot + 1.0F) * input + overshoot) + 1.0F;
            }
        }
    }
}
