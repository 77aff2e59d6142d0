package com.prisavik.sqledge.helper;

/**
 * Interface movable bounds.
 * 
 */
public interface BoundsMovable {
}
