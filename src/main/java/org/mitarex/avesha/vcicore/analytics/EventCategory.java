/*
 * Fixed set of category values with no fields or behavior; ordinals follow declaration order.
 */
package org.mitarex.avesha.vcicore.analytics;

public enum EventCategory {
  VideoForContact,
  VideoForGroup,
  VideoForContactOrGroup,
  DefaultVideoHidden,
  DefaultVideoUnknown,
  DefaultVideoAny,
  SelfVideo,
  PublicStorage,
  Account,
  Settings,
  Widget
}
