package com.mellelin.emaslib.middleware.setting;

/**
 * <pre>
 * Generic settings capability wrapper used to provide IP configuration information.
 * 
 * Entries in this wrapper mean:
 * 	<li>mDhcp specifyies whether the network should be configured to use DHCP. If it is disabled, use the static values of mIp, mNetmask and mGateway.
 *   <li>mIp is the IP of this device
 *   <li>mNetmask is the netmask used for this device
 *   <li>mGateway is the gateway of the subnet this device is contained in
 *   <li>mDns1 is the primary DNS server
 *   <li>mDns2 is the secondary DNS server
 * </pre>
 * 
 */
public class AAMSettingIPConfiguration
{
   boolean mDhcp;
   /**
    * The arrays are stored and returned by reference, so changes made through a getter show up in
    * this object.
    */
   byte[] mIp;
   byte[] mNetmask;
   byte[] mGateway;
   byte[] mDns1;
   byte[] mDns2;

   /**
    * @see AAMSettingIPConfiguration
    */
   public AAMSettingIPConfiguration(boolean dhcp, byte[] ip, byte[] netmask, byte[] gateway, byte[] dns1, byte[] dns2)
   {
      mDhcp = dhcp;
      mIp = ip;
      mNetmask = netmask;
      mGateway = gateway;
      mDns1 = dns1;
      mDns2 = dns2;
   }

   /**
    * @return see {@link AAMSettingIPConfiguration}
    */
   public boolean isDhcp()
   {
      return mDhcp;
   }

   /**
    * @return see {@link AAMSettingIPConfiguration}
    */
   public byte[] getIp()
   {
      return mIp;
   }

   /**
    * @return see {@link AAMSettingIPConfiguration}
    */
   public byte[] getNetmask()
   {
      return mNetmask;
   }

   /**
    * @return see {@link AAMSettingIPConfiguration}
    */
   public byte[] getGateway()
   {
      return mGateway;
   }

   /**
    * @return see {@link AAMSettingIPConfiguration}
    */
   public byte[] getDns1()
   {
      return mDns1;
   }

   /**
    * @return see {@link AAMSettingIPConfiguration}
    */
   public byte[] getDns2()
   {
      return mDns2;
   }

}// end of class
