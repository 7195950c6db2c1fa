/*
 * Wraps one static Random shared by every instance, giving floats in [0, upper) and a range helper
 * that accepts its bounds in either order.
 */
package com.syteza.weather.AnimationView;

import java.util.Random;

class RandomUtil {

   private static final Random RANDOM = new Random();

	   
	   public float nextRange(final float lower, final float upper) {
		    final float min = Math.min(lower, upper);
		    final float max = Math.max(lower, upper);
		    return min + nextFloat(max - min);
		  }


	   public float nextFloat(final float upper) {
		    return RANDOM.nextFloat() * upper;
	   }


	   public int nextInt(final int upper) {
		    return RANDOM.nextInt(upper);
	    }
}
