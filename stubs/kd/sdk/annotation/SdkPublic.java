// Stand-in for the platform SDK's @SdkPublic marker annotation.
package kd.sdk.annotation;

public @interface SdkPublic {
}
