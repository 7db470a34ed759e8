/*
 * Stand-in for the Socialize social action bar (a sharing service with sign-in), which is not
 * part of this project and is not served here. It does no sharing and signs nobody in.
 */
package com.socialize.entity;

public class Like {
}
