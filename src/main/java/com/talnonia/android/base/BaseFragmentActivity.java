/*
 * Keeps a keyed registry of fragments and switches which one is visible inside one container, so
 * each tab's fragment stays alive while hidden. showFragment hides the fragment stored under the
 * current key, then adds or shows the new one through changeFragment, then records the new key.
 * destroyFragment and destroyAllFragment remove fragments and clear the current key when it is
 * affected. Each transaction is committed allowing state loss and flushed at once, so isAdded
 * already reflects the change when the method returns.
 */
package com.talnonia.android.base;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

public class BaseFragmentActivity extends BaseActivity {

    /**
     * Key of the fragment last shown; null before the first switch and after that fragment is
     * destroyed.
     */
    protected String curTabKey;
    protected Map<String, Fragment> fragmentMap = new HashMap<>();

    public Fragment getCurFragment() {
        return getFragment(curTabKey);
    }

    public Fragment getFragment(String key) {
        return fragmentMap.get(key);
    }

    public void putFragment(String key,Fragment fragment) {
        // Re-putting the same instance under its key is a no-op; a different instance replaces the
        // old entry without removing the old fragment from the manager.
        if (fragmentMap.get(key)==fragment)return;
        fragmentMap.put(key,fragment);
    }

    public void showFragment(int id, String key, Fragment fragment){
        // Reselecting the current key does nothing, and TextUtils.equals treats two nulls as
        // equal. showFragment does not store the fragment, so callers must putFragment it first or
        // a later switch will not find it to hide.
        if (id==-1||fragment==null||TextUtils.equals(key,curTabKey))return;
        Fragment oldFragment = fragmentMap.get(curTabKey);
        changeFragment(id,fragment,oldFragment);
        curTabKey = key;
    }

    public void destroyFragment(String key) {
        Fragment fragment = fragmentMap.get(key);
        if (fragment!=null){
            destroyFragment(fragment);
            fragmentMap.remove(key);
        }
        // Runs even when no fragment was stored, so a stale current key is still cleared.
        if (TextUtils.equals(curTabKey,key)) {
            curTabKey = null;
        }
    }

    public void destroyAllFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentMap.values()) {
            if (fragment!=null && fragment.isAdded())ft.remove(fragment);
        }
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        fragmentMap.clear();
        curTabKey = null;
    }

    protected void changeFragment(int id, Fragment fragment,Fragment oldFragment){
        changeFragment(id,fragment,new Fragment[]{oldFragment},false);
    }

    protected void changeFragment(int id, Fragment fragment, Fragment[] others, boolean hasAnim){
        if (id==-1||fragment==null)return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hides every non-null fragment passed in, so several old tabs can be hidden in one
        // transaction.
        if (others != null && others.length>0) for (Fragment other : others) if (other!=null) {
            ft.hide(other);
        }
        if (!fragment.isAdded()) {
            ft.add(id, fragment);
        }else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    protected void destroyFragment(Fragment fragment){
        if (fragment==null||!fragment.isAdded())return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

}
