package com.mellelin.emaslib.middleware.setting;

/**
 * <pre>
 * This class is used by {@link AAMSettingExtendedSound1}.
 * It provides a possible value for one capability.
 * 
 * e.g. it might describe the bass extender and provide information about "Off" and "On".
 * </pre>
 * 
 */
public class AAMSettingExtendedSound1OptionInfo
{
   /**
    * When built by AAMSettingExtendedSound1, the id is an unsigned 16-bit value in the range 0 to
    * 65535.
    */
   int mId;
   /**
    * There are no setters, so id and description stay fixed after construction.
    */
   String mDescription;

   /**
    * <pre>
    * {@link AAMSettingExtendedSound1} creates Option Info classes when it encounters options during the setup.
    * </pre>
    * 
    * @param id
    *           The numeric id of this option.
    * @param description
    *           A string to describe the option in human readable format.
    */
   public AAMSettingExtendedSound1OptionInfo(int id, String description)
   {
      mId = id;
      mDescription = description;
   }

   /**
    * <pre>
    * Retrieve the numeric ID of this option.
    * 
    * This is the value that can be passed to one of the associated setX methods of {@link AAMSettingExtendedSound1}
    * </pre>
    * 
    * @return int The id of this option.
    */
   public int getId()
   {
      return mId;
   }

   /**
    * <pre>
    * A name for this value.
    * 
    * This is just additional information that can be printed to belong a option value to its human readable description.
    * </pre>
    * 
    * @return String.
    */
   public String getDescription()
   {
      return mDescription;
   }

}// end of class
