// Stands in for Google Play services' FCM token, which these machines can't reach: firebase-messaging
// takes its token from a FirebaseInstanceIdInternal when one is registered. One token for the
// installation, made on the device and kept until deleteToken. Only the device's part of the runs
// and tests registers it (Device.kt), never the shipped manifest, so that a phone keeps real FCM.
package com.zennelio.dotb2b.device;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceInstanceId implements FirebaseInstanceIdInternal {
  private final String id = UUID.randomUUID().toString();
  private final List<NewTokenListener> listeners = new ArrayList<>();
  private String token;

  @Override
  public String getId() {
    return id;
  }

  @Override
  public synchronized String getToken() {
    if (token == null) {
      token = id + ":" + UUID.randomUUID();
      for (NewTokenListener listener : listeners) {
        listener.onNewToken(token);
      }
    }
    return token;
  }

  @Override
  public Task<String> getTokenTask() {
    return Tasks.forResult(getToken());
  }

  @Override
  public synchronized void deleteToken(String senderId, String scope) {
    token = null;
  }

  @Override
  public synchronized void addNewTokenListener(NewTokenListener listener) {
    listeners.add(listener);
  }

  /** Named in the ComponentDiscoveryService meta-data that Device.kt adds at run time. */
  public static class Registrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
      return Collections.singletonList(
          Component.builder(FirebaseInstanceIdInternal.class).factory(c -> new DeviceInstanceId()).build());
    }
  }
}
