/*
 * Named analytics events; AdHookAppEvents logs AdShowAfterInCall and AdNoFillRejectAction.
 */
package org.mitarex.avesha.vcicore.analytics;

public enum AnalyticEvent {
    CountVideoContacts, CountVideoGroups, HowToSetVideoContact, AddWidget, SetTheme,
    CompleteFirstRunWizard,

    HackedApp,

    AdShowAfterInCall,
    AdNoFillRejectAction,

    FailedDeclineIncomingCall,
    FailedAcceptIncomingCall,
    TerminateApp
}
