/*
 * Fixed set of action values, from Add to Login, with no behavior.
 */
package org.mitarex.avesha.vcicore.analytics;

public enum EventAction {
  Add,
  Delete,
  Open,
  Edit,
  Info,
  Login
}
