package com.mellelin.emaslib.middleware.setting;

import com.mellelin.emaslib.middleware.AAMMain;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups child settings under a group id. The group has no handle or capability of its own (both
 * 0), and it forwards refresh, completeness and notification to its children.
 */
public class AAMSettingGroup extends AAMSetting
{
   List<AAMSetting> mChildren = new ArrayList<AAMSetting>();
   short mGroupId;

   public AAMSettingGroup(short groupId, AAMMain main)
   {
      super((short) 0, main, (short) 0);
      mGroupId = groupId;
   }

   public void addChildren(List<AAMSetting> children)
   {
      mChildren.addAll(children);
   }

   /**
    * Children keep their order. The list is replaced rather than edited, so iteration over the old
    * list is never disturbed.
    */
   public void reinitChildrenSettings()
   {
      // re-bind each child to the setting with the same handle in main's settings, dropping the ones not found

      List<AAMSetting> updated = new ArrayList<AAMSetting>();
      for (AAMSetting child : mChildren)
      {
         AAMSetting updatedSetting = mMain.getSettings().getSettingForHandle(child.getHandle());
         if (updatedSetting != null)
         {
            updated.add(updatedSetting);
         }
      }

      mChildren = updated;
   }

   public short getGroupId()
   {
      return mGroupId;
   }

   @Override
   public void refreshSettingData()
   {
      // refresh each child
      for (AAMSetting setting : mChildren)
         setting.refreshSettingData();
   }

   /**
    * A group with no children counts as complete.
    */
   @Override
   public boolean isDataComplete()
   {
      // check if each child is complete
      for (AAMSetting setting : mChildren)
      {
         if (!setting.isDataComplete())
            return false;
      }
      return true;
   }

   /**
    * @see com.mellelin.emaslib.middleware.setting.AAMSetting#setSendNotification(boolean)
    */
   @Override
   public void setSendNotification(boolean sendNotification)
   {
      // notify children to send their notifications
      for (AAMSetting setting : mChildren)
         setting.setSendNotification(sendNotification);
   }

   /**
    * <pre>
    * Get the AAMSetting (child of this group) which implements the specified capability.
    * 
    * If there is no such capability in the child list, null is returned.
    * </pre>
    * 
    * @param capId
    *           A capability id
    * @return An {@link AAMSetting} which implements the specified capability or null if there is no such capability.
    */
   @SuppressWarnings("unchecked")
   public <T extends AAMSetting> T getChildByCapId(short capId)
   {
      // If several children share a capability id, the first one in the list wins.
      for (AAMSetting setting : mChildren)
      {
         if (setting.getCapabilityId() == capId)
            return (T) setting;
      }
      return null;
   }

}// end of class
