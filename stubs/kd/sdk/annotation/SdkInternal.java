// Stand-in for the platform SDK's @SdkInternal marker annotation.
package kd.sdk.annotation;

public @interface SdkInternal {
}
