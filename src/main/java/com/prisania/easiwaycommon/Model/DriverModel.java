/*
 * Driver profile data; Lombok generates the remaining accessors, and the photo and rate getters
 * below replace the generated ones.
 */
package com.prisania.easiwaycommon.Model;

import com.prisania.easiway.android.CommonAPI.config.ApiConfig;
import com.prisania.easiway.android.Models.CompanyModel;

import java.io.Serializable;

import lombok.Data;

@Data
public class DriverModel implements Serializable {
    public long id;
    public String email;
    public String name;
    public String locale;
    public String photo;
    public boolean activated;
    public double last_latitude;
    public double last_longitude;
    public float last_heading;
    public float rate_count;
    public float rate_sum;
    public String rate;
    public String hk_license_copy;
    public String cn_license_copy;
    public VanModel Van;
    public CompanyModel Company;
    public MobileModel[] Mobiles;

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Strips one leading slash by overwriting the field, so "/p.jpg" is stored as "p.jpg" after
     * the first call.
     */
    public String getPhoto() {
        if(photo!=null && photo.startsWith("/")) {
            photo = photo.substring(1);
        }
        return photo;
    }

    public String getPhotoWithBaseUrl() {
        // String.replace swaps every "https" in the base url, and getPhoto supplies the path
        // without its slash.
        return photo==null?null:ApiConfig.baseUrl.replace("https",
                "http") + getPhoto();
    }

    /**
     * A null rate reads as "5.0".
     */
    public String getRate() {
        return rate==null?"5.0":rate;
    }

}
