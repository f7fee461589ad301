/*
 * Declares nothing; it is an empty final class.
 */
package com.alrarex.resource;

public final class ResourceIndex {

}
