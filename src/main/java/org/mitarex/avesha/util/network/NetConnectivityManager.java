/*
 * Declares a stream of connectivity updates, each pairing a connection state with the network type
 * it concerns.
 */
package org.mitarex.avesha.util.network;

import android.util.Pair;

import io.reactivex.Observable;

public interface NetConnectivityManager {

    enum State {
        Disconnected, Connecting, Connected
    }

    enum Type {
        Unknown, Mobile, MobileDun, Wifi, WiMax, Ethernet, Bluetooth, Vpn
    }

    Observable<Pair<State, Type>> observeConnectivity();
}
