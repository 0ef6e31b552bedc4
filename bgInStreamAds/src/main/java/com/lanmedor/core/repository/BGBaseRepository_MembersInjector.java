package com.lanmedor.core.repository;

import com.lanmedor.core.network.BGNetworkManager;

/** Member injection of {@link BGBaseRepository}, called by the modules' factories and components. */
public final class BGBaseRepository_MembersInjector {
  private BGBaseRepository_MembersInjector() {
  }

  public static void injectNetworkManager(BGBaseRepository instance,
      BGNetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
