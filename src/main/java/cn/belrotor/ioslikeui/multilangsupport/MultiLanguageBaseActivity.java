/*
 * Activity base that, after normal creation, asks the shared MultiLanguageConfigs for
 * language-package Resources matching the current locale. When such Resources exist, it installs
 * the config's inflater factory on this activity's LayoutInflater. getResources returns the
 * package-backed Resources while one is loaded and the default Resources otherwise. Because the
 * config keeps its state in static fields, every activity of this type sees the same loaded
 * package.
 */
package cn.belrotor.ioslikeui.multilangsupport;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;

import cn.belrotor.ioslikeui.NewStatusBarActivity;

import java.lang.reflect.Field;

public class MultiLanguageBaseActivity
  extends NewStatusBarActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    MultiLanguageConfigs localMultiLanguageConfigs = MultiLanguageConfigs.getInstance();
    // super.getResources() is used so the locale, package manager and host Resources come from the
    // default configuration, not from the overridden getResources below.
    if (localMultiLanguageConfigs.getMultiLanguageResources(super.getResources().getConfiguration().locale, getPackageManager(), super.getResources()) != null) {
      try
      {
        // The factory is non-null here because Resources were just loaded. LayoutInflater throws
        // IllegalStateException when a factory was already set, which leads to the retry below.
        getLayoutInflater().setFactory(localMultiLanguageConfigs.getInflaterFactory());
      }
      catch (IllegalStateException localIllegalStateException)
      {
        // A factory was already set: clear the inflater's "factory set" flag and try again
        LayoutInflater.Factory inflaterFactory = localMultiLanguageConfigs.getInflaterFactory();
        LayoutInflater layoutInflater = getLayoutInflater();
        try
        {
          // If this reflective reset fails, the exception is only logged and the inflater keeps
          // its earlier factory.
          Field factorySetField = LayoutInflater.class.getDeclaredField("mFactorySet");
          factorySetField.setAccessible(true);
          factorySetField.setBoolean(layoutInflater, false);
          getLayoutInflater().setFactory(inflaterFactory);
        }
        catch (NoSuchFieldException e)
        {
          Log.e("MultiLanguageBaseActivity", " e=" + e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
          Log.e("MultiLanguageBaseActivity", " e=" + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
          Log.e("MultiLanguageBaseActivity", " e=" + e.getMessage());
        }
        catch (Exception e)
        {
          Log.e("MultiLanguageBaseActivity", " e=" + e.getMessage());
        }
      }
    }
  }
  
  public boolean isUseLanguagePackage()
  {
    return MultiLanguageConfigs.getInstance().isUseLanguagePackage();
  }
  
  @Override
  public Resources getResources()
  {
    // Null when no package is loaded, for example for any "zh" locale or a listed locale, so the
    // activity falls back to its normal Resources.
    Resources localResources = MultiLanguageConfigs.getInstance().getResources();
    if (localResources == null) {
      localResources = super.getResources();
    }
    return localResources;
  }
}
