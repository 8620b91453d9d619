package com.mellelin.emaslib.middleware;

public class AAMSourceUPnP extends AAMSource {
  public AAMSourceUPnP(short handle, int capabilityId, String defaultName, String shortName, AAMMain main)
  {
    super(handle, capabilityId, defaultName, shortName, main);
    
  }
  
  @Override
  public void refreshSourceData() {
      super.refreshSourceData();
      // in this method we want add to source list source that not go from device
      if (isGetSetPathSupported()) {
          // if preference on UI
          if(mMain.getPlayMyFilesPreference()) {
              mMain.getSources().addLocalSource(new AAMSourceMyFiles(mMain));
          }
      }
  }
}
