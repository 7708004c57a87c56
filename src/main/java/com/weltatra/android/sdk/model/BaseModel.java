/*
 * Empty abstract base of the model classes; it declares no members.
 */
package com.weltatra.android.sdk.model;

public abstract class BaseModel  {
}
