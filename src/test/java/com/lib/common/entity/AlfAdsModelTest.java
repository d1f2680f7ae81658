/*
 * Checks saveLauchAds against the ad table: a list of type "91" ads replaces the stored ads of
 * that type, a type "92" row stays, and a list whose first ad is "92" leaves the table as it was.
 * ad builds an entity whose md5 key already maps to a real temp file in shared preferences.
 */
package com.lib.common.entity;

import static org.junit.Assert.assertEquals;

import com.galvito.app_baselib.utils.SharedPreferencesUtils;
import com.greendao.AlfAdsEntityDao;
import com.lib.common.db.DbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch-ads store: new launch ads replace the old ones in the database, banner ads stay. */
@RunWith(RobolectricTestRunner.class)
public class AlfAdsModelTest {

    /**
     * The file lives in the app's cache directory and its absolute path is stored under the same
     * key set as the ad's md5.
     */
    private static AlfAdsEntity ad(String code, String type) throws Exception {
        // the ad's file is already downloaded: its md5 points at it
        File file = File.createTempFile("ad-" + code, ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        SharedPreferencesUtils.setParam("md5-" + code, file.getAbsolutePath());
        AlfAdsEntity ad = new AlfAdsEntity();
        ad.setAdCode(code);
        ad.setAdType(type);
        ad.setSrcMd5("md5-" + code);
        return ad;
    }

    /**
     * Keeps list order, so the comparisons below check both which ads are present and their order.
     */
    private static List<String> codes(List<AlfAdsEntity> ads) {
        List<String> codes = new ArrayList<>();
        for (AlfAdsEntity ad : ads) {
            codes.add(ad.getAdCode());
        }
        return codes;
    }

    @Test
    public void launchAdsAreReplacedAndBannersKept() throws Exception {
        AlfAdsEntityDao dao = DbHelper.getInstance().getDaoSession().getAlfAdsEntityDao();
        // The table is emptied first, then one "92" row is inserted directly through the DAO, not
        // through the model.
        dao.deleteAll();
        dao.insert(ad("banner", "92"));

        AlfAdsModel.INSTANCE.saveLauchAds(Arrays.asList(ad("a", "91"), ad("b", "91")));
        // Both new launch ads come back in the order they were saved.
        assertEquals(Arrays.asList("a", "b"), codes(AlfAdsModel.INSTANCE.getlaunchAdsList()));

        AlfAdsModel.INSTANCE.saveLauchAds(Arrays.asList(ad("c", "91")));
        assertEquals(Arrays.asList("c"), codes(AlfAdsModel.INSTANCE.getlaunchAdsList()));
        // loadAll shows the banner kept ahead of c, with the earlier a and b removed.
        assertEquals(Arrays.asList("banner", "c"), codes(dao.loadAll()));
        // With a single launch ad stored, it is the current one.
        assertEquals("c", AlfAdsModel.INSTANCE.getCurrentLaunchAds().getAdCode());

        // a list that starts with a banner is not a launch-ads list: nothing changes
        AlfAdsModel.INSTANCE.saveLauchAds(Arrays.asList(ad("d", "92")));
        assertEquals(Arrays.asList("banner", "c"), codes(dao.loadAll()));
    }
}
