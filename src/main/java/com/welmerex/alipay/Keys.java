/*
 * Loads five payment settings (partner, seller, notify URL, private key and public key) into
 * static fields whenever an instance is built from an Android Context. It first decrypts the dp,
 * ds, nu, pr and pu child nodes of an XML settings asset, using the key held in the exmobi_k
 * resource. If the exmobi_alipay_seller resource holds a value other than the literal ALI_SELLER,
 * a second pass overwrites the fields with Base64-decoded, decrypted resource strings, using the
 * key in exmobi_ali_yes. Because the fields are static, each construction replaces the values that
 * every other reader of this class sees.
 */
package com.welmerex.alipay;

import android.content.Context;

import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Keys {
    //partner
    public static String D_P="";
    //seller
    public static String D_S="";
    //notify url
    public static String N_U="";

    //private key
    public static String PE="";
    //public key
    public static String PC="";

    /**
     * The constructor's only result is its side effect on the static fields. The XML pass always
     * runs first, so the resource pass wins whenever its condition holds and decryption succeeds.
     */
    public Keys(Context context){
        String seller = ResMng.getResString("exmobi_alipay_seller", context);
        Log.e("exmobi_alipay_seller===="+seller);
        //如果seller没值，则是用ila解密的
        DomElement ila = DomParser.parseXmlFile("assets:/data/sys/settingila.xml", context);
        // This key decrypts all five XML nodes; the resource pass uses a different key,
        // exmobi_ali_yes.
        String k = ResMng.getResString("exmobi_k", context);
        try {
            D_P = KAesUtil.decrypt(ila.selectChildNode("dp").getText(), k);
            //seller
            D_S = KAesUtil.decrypt(ila.selectChildNode("ds").getText(), k);
            N_U = KAesUtil.decrypt(ila.selectChildNode("nu").getText(), k);
            //private key
            PE = KAesUtil.decrypt(ila.selectChildNode("pr").getText(), k);
            //public key
            PC = KAesUtil.decrypt(ila.selectChildNode("pu").getText(), k);
        } catch (NoSuchAlgorithmException e) {
            // Any crypto or encoding failure in the XML pass resets partner, seller and both keys
            // to empty strings and only logs the message, so construction itself does not fail.
            D_P = D_S = PC = PE = "";
            Log.e(e.getMessage());
        } catch (NoSuchPaddingException e) {
            D_P = D_S = PC = PE = "";
            Log.e(e.getMessage());
        } catch (InvalidKeyException e) {
            D_P = D_S = PC = PE = "";
            Log.e(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            D_P = D_S = PC = PE = "";
            Log.e(e.getMessage());
        } catch (BadPaddingException e) {
            D_P = D_S = PC = PE = "";
            Log.e(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            D_P = D_S = PC = PE = "";
            Log.e(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            D_P = D_S = PC = PE = "";
            Log.e(e.getMessage());
        } catch (InvalidKeySpecException e) {
            D_P = D_S = PC = PE = "";
            Log.e(e.getMessage());
        }

        // Example: a seller of "" or "ALI_SELLER" skips this block and keeps the XML results; any
        // other value triggers the second pass.
        if(seller.length()>0 && !seller.equals("ALI_SELLER")){
            //构建一些基础信息，密码解密等操作
            String partner = ResMng.getResString("exmobi_alipay_partner", context);
            String pub = ResMng.getResString("exmobi_alipay_public", context);
            String pri = ResMng.getResString("exmobi_alipay_private", context);
            String notifyurl = ResMng.getResString("exmobi_alipay_notifyurl", context);
            String k2 = ResMng.getResString("exmobi_ali_yes", context);
            try {
                // Each resource value is treated as Base64 text, decoded to bytes, then decrypted
                // with k2. Seller is decrypted first, so a failure there leaves the XML values for
                // the later fields until the catch overwrites them.
                D_S = KAesUtil.decrypt(Utils.base64Decode(seller), k2);
                D_P = KAesUtil.decrypt(Utils.base64Decode(partner), k2);
                PC = KAesUtil.decrypt(Utils.base64Decode(pub), k2);
                PE = KAesUtil.decrypt(Utils.base64Decode(pri), k2);
                N_U = KAesUtil.decrypt(Utils.base64Decode(notifyurl), k2);
            } catch (InvalidKeyException e) {
                // On failure, the undecoded resource strings are assigned directly to seller,
                // partner and both keys, so values stored in plain form are still used.
                D_S = seller;
                D_P = partner;
                PC = pub;
                PE = pri;
                Log.e(e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                D_S = seller;
                D_P = partner;
                PC = pub;
                PE = pri;
                Log.e(e.getMessage());
            } catch (NoSuchPaddingException e) {
                D_S = seller;
                D_P = partner;
                PC = pub;
                PE = pri;
                Log.e(e.getMessage());
            } catch (IllegalBlockSizeException e) {
                D_S = seller;
                D_P = partner;
                PC = pub;
                PE = pri;
                Log.e(e.getMessage());
            } catch (BadPaddingException e) {
                D_S = seller;
                D_P = partner;
                PC = pub;
                PE = pri;
                Log.e(e.getMessage());
            } catch (UnsupportedEncodingException e) {
                D_S = seller;
                D_P = partner;
                PC = pub;
                PE = pri;
                Log.e(e.getMessage());
            } catch (InvalidAlgorithmParameterException e) {
                D_S = seller;
                D_P = partner;
                PC = pub;
                PE = pri;
                Log.e(e.getMessage());
            } catch (InvalidKeySpecException e) {
                D_S = seller;
                D_P = partner;
                PC = pub;
                PE = pri;
                Log.e(e.getMessage());
            }
        }
    }
}
