/*
 * Declares a class with no members that the profile pager builds and hands on.
 */
package velrato.android.common.presentation.image.loader

class ImageLoader
