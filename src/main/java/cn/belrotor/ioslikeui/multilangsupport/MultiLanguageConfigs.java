/*
 * Lazily created singleton whose static fields cache the last locale string asked for and the
 * Resources built from a language-package application for it. getMultiLanguageResources uses the
 * locale to decide whether a package is needed. If the locale string is unchanged and a result is
 * cached, it reuses that result; otherwise it loads the package through PackageManager and wraps
 * it with the host Resources in MultiLanguageResources. The remaining getters only read that
 * cached value.
 */
package cn.belrotor.ioslikeui.multilangsupport;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MultiLanguageConfigs
{
  /**
   * Created on the first getInstance call; the private constructor then clears both cached static
   * fields.
   */
  private static MultiLanguageConfigs instance = null;
  private static String currentLocale = null;
  private static Resources multiLanguageResources = null;
  /**
   * One factory object is shared by every caller, but it is handed out only while package
   * Resources are cached.
   */
  private static LayoutInflater.Factory inflaterFactory = new MultiLanguageInflaterFactory();
  /**
   * Keys are language and country joined by "_". A locale whose key is listed loads no package and
   * uses the app's own Resources.
   */
  private static final Set<String> supportedLanguages = new HashSet<String>(Arrays.asList(new String[] { "en_US", "zh_CN", "zh_TW", "de_DE", "fr_FR", "ko_KR", "ja_JP", "ru_RU", "it_IT", "pt_PT", "es_ES", "es_US", "pt_BR" }));
  
  public static MultiLanguageConfigs getInstance()
  {
    if (instance == null) {
      instance = new MultiLanguageConfigs();
    }
    return instance;
  }
  
  public LayoutInflater.Factory getInflaterFactory()
  {
    return multiLanguageResources != null ? inflaterFactory : null;
  }
  
  public Resources getMultiLanguageResources(Locale paramLocale, PackageManager paramPackageManager, Resources paramResources)
  {
    Resources localObject1 = null;
    String str1;
    if (paramLocale != null)
    {
      String str2 = paramLocale.getLanguage();
      // Any Chinese language code returns null whatever the country, so zh_CN and zh_HK both load
      // nothing.
      if (str2.equals("zh")) {
        str1 = null;
      } else {
        // For an unlisted locale the package name is built from language and country, e.g. "ja_JP"
        // is listed and loads nothing, while "nl_NL" looks for
        // "mobi.ralvoto.launcher.language.nl_NL".
        if (!supportedLanguages.contains(str2 + "_" + paramLocale.getCountry())) {
          str1 = "mobi.ralvoto.launcher.language." + str2 + "_" + paramLocale.getCountry();
        } else {
          str1 = null;
        }
      }
      // Clearing the cache here makes getResources and isUseLanguagePackage report no package for
      // the new locale.
      if (str1 == null)
      {
        multiLanguageResources = null;
        return multiLanguageResources;
      }
      Object localObject2;
      // The cache is reused only when the locale string matches and the last load succeeded.
      // Asking for nl_NL twice after a failed load retries the lookup.
      if (currentLocale == null)
      {
        currentLocale = paramLocale.toString();
      }
      else
      {
        localObject2 = paramLocale.toString();
        if ((((String)localObject2).equals(currentLocale)) && (multiLanguageResources != null)) {
          return multiLanguageResources;
        }
        currentLocale = ((String)localObject2);
      }
      try
      {
        // getResourcesForApplication throws NameNotFoundException when no application with that
        // package name is installed.
        localObject2 = paramPackageManager.getResourcesForApplication(str1);
        if (localObject2 != null) {
          multiLanguageResources = new MultiLanguageResources(paramResources, (Resources)localObject2, str1);
        }
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException)
      {
        // currentLocale already holds the new locale, while the cache stays null, so the next call
        // for it tries again.
        multiLanguageResources = null;
        Log.d("multi-language", "load language package failure: " + str1 + ", default language is English");
      }
      localObject1 = multiLanguageResources;
    }
    // A null locale returns null without touching the cached Resources.
    return localObject1;
  }
  
  private MultiLanguageConfigs()
  {
    multiLanguageResources = null;
    currentLocale = null;
  }
  
  public boolean isUseLanguagePackage()
  {
    return multiLanguageResources != null;
  }
  
  public Resources getResources()
  {
    return multiLanguageResources;
  }
}
