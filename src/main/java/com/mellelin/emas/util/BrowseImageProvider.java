/*
 * Maps a browse row to a drawable resource id for its icon. A static initializer fills one shared
 * ArrayMatchTree with a subtree per service. Each subtree is keyed first by service, then by item
 * type, and for listing and directory types also by item id, with an image at every leaf.
 * getBrowseImage looks up the row's service, type and id in that tree when a service string is
 * present. If there is no service string, or the lookup yields null, it falls back to
 * getDefaultBrowseImage, which picks a generic browsable or playable icon.
 */
package com.mellelin.emas.util;

import android.text.TextUtils;

import com.mellelin.emas.R;
import com.mellelin.emaslib.middleware.AAMInfoSingleRow;

public class BrowseImageProvider {

  /**
   * Root of the lookup tree, shared by every instance and filled once when the class loads. Its
   * first key level is the service name, with entries for tidal, qobuz, deezer, airable and the
   * airable.* pattern, and each init method ends by attaching its subtree here.
   */
  protected static ArrayMatchTree mAirableMatchTree = new ArrayMatchTree();

  static {
    // Runs once before any lookup, so the tree is complete by the time getBrowseImage can be
    // called; each init call adds one top-level service entry.
    initTidalImageMap();
    initQobuzImageMap();
    initDeezerImageMap();
    initAirableImageMap();
  }

  /**
   * Builds the tidal subtree. Plain types such as album or track map straight to a leaf image. The
   * listing and directory types each get their own subtree keyed by item id, so the same drawable
   * can appear under several paths.
   */
  private static void initTidalImageMap() {
    ArrayMatchTree tidalMatchTree = new ArrayMatchTree();
    Integer image;

    // albums
    image = Integer.valueOf(R.drawable.ic_browse_tidal_albums);
    tidalMatchTree.put("album", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_artists);
    tidalMatchTree.put("artist", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_genre);
    tidalMatchTree.put("genre", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_playlists);
    tidalMatchTree.put("playlist", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_sort);
    tidalMatchTree.put("sorting", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_tracks);
    tidalMatchTree.put("track", new ArrayMatchTree(image));

    ArrayMatchTree tidalListingMatchTree = new ArrayMatchTree();

    image = Integer.valueOf(R.drawable.ic_browse_tidal_albums);
    // Ids here are keyed in regular-expression syntax, with .*album.* written to cover any id
    // containing album. Single ids reuse the album image through a second entry rather than an
    // alternation.
    tidalListingMatchTree.put(".*album.*", new ArrayMatchTree(image));
    tidalListingMatchTree.put(".*single.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_artists);
    tidalListingMatchTree.put(".*artist.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_discovery);
    tidalListingMatchTree.put("discovery", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_genre);
    tidalListingMatchTree.put(".*genres.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_my_music);
    tidalListingMatchTree.put("my", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_new);
    tidalListingMatchTree.put("new", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_playlists);
    tidalListingMatchTree.put(".*playlist.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_rising);
    tidalListingMatchTree.put("rising", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_tracks_folder);
    // The listing-folder variant of the tracks image is used here, distinct from the
    // ic_browse_tidal_tracks leaf used for the track type itself.
    tidalListingMatchTree.put(".*track.*", new ArrayMatchTree(image));

    tidalMatchTree.put("listing", tidalListingMatchTree);

    // Directory ids get their own small subtree for logout, search and genres, kept apart from the
    // listing ids above.
    ArrayMatchTree tidalDirectoryMatchTree = new ArrayMatchTree();

    image = Integer.valueOf(R.drawable.ic_browse_tidal_logout);
    tidalDirectoryMatchTree.put("logout", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_search);
    tidalDirectoryMatchTree.put("search", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_tidal_genre);
    tidalDirectoryMatchTree.put("genres", new ArrayMatchTree(image));

    tidalMatchTree.put("directory", tidalDirectoryMatchTree);

    mAirableMatchTree.put("tidal", tidalMatchTree);
  }

  /**
   * Builds the qobuz subtree. Unlike tidal, listing and directory rows share one id subtree
   * through the single alternation key listing|directory, so logout and search sit beside the
   * listing ids.
   */
  private static void initQobuzImageMap() {
    ArrayMatchTree qobuzMatchTree = new ArrayMatchTree();
    Integer image;

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_artists);
    qobuzMatchTree.put("artist", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_genre);
    qobuzMatchTree.put("genre", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_playlists);
    qobuzMatchTree.put("playlist", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_albums);
    qobuzMatchTree.put("album", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_tracks);
    qobuzMatchTree.put("track", new ArrayMatchTree(image));

    // listing / directory
    ArrayMatchTree qobuzListingMatchTree = new ArrayMatchTree();

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_artists);
    qobuzListingMatchTree.put(".*artist.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_discovery);
    qobuzListingMatchTree.put("discover", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_genre);
    qobuzListingMatchTree.put(".*genres.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_logout);
    qobuzListingMatchTree.put("logout", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_favorites);
    qobuzListingMatchTree.put("favorites", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_playlists);
    qobuzListingMatchTree.put(".*playlist.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_search);
    qobuzListingMatchTree.put("search", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_tracks_folder);
    qobuzListingMatchTree.put(".*track.*", new ArrayMatchTree(image));

    // The id collection maps to the purchases image, so the drawable name differs from the id it
    // serves.
    image = Integer.valueOf(R.drawable.ic_browse_qobuz_purchases);
    qobuzListingMatchTree.put("collection", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_top);
    // .*top.*, .*featured.* and .*releases.* are substring-style patterns, so an id such as
    // top-albums could fit both this entry and .*album.*. Which one wins depends on how
    // ArrayMatchTree resolves competing keys.
    qobuzListingMatchTree.put(".*top.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_featured);
    qobuzListingMatchTree.put(".*featured.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_releases);
    qobuzListingMatchTree.put(".*releases.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_qobuz_albums);
    qobuzListingMatchTree.put(".*album.*", new ArrayMatchTree(image));

    // One subtree serves both types, so an id is looked up the same way whether the row's type is
    // listing or directory.
    qobuzMatchTree.put("listing|directory", qobuzListingMatchTree);

    mAirableMatchTree.put("qobuz", qobuzMatchTree);
  }

  /**
   * Builds the deezer subtree, which adds a program type and, like qobuz, uses one shared
   * listing|directory id subtree.
   */
  private static void initDeezerImageMap() {
    ArrayMatchTree deezerMatchTree = new ArrayMatchTree();
    Integer image;

    // albums
    image = Integer.valueOf(R.drawable.ic_browse_deezer_albums);
    deezerMatchTree.put("album", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_artists);
    deezerMatchTree.put("artist", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_genre);
    deezerMatchTree.put("genre", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_playlists);
    deezerMatchTree.put("playlist", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_program);
    deezerMatchTree.put("program", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_tracks);
    deezerMatchTree.put("track", new ArrayMatchTree(image));

    ArrayMatchTree deezerListingMatchTree = new ArrayMatchTree();

    image = Integer.valueOf(R.drawable.ic_browse_deezer_tracks_folder);
    deezerListingMatchTree.put(".*track.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_albums);
    // One key with an alternation covers both album and single ids, where tidal uses two separate
    // entries for the same result.
    deezerListingMatchTree.put(".*album.*|.*single.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_artists);
    deezerListingMatchTree.put(".*artist.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_listen);
    deezerListingMatchTree.put("listen", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_genre);
    deezerListingMatchTree.put(".*genres.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_logout);
    deezerListingMatchTree.put("logout", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_library);
    // .*library, .*selection, .*personal and .*history allow text only before the keyword. Under
    // whole-string matching, an id with anything after the keyword would not fit these entries.
    deezerListingMatchTree.put(".*library", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_selection);
    deezerListingMatchTree.put(".*selection", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_playlists);
    deezerListingMatchTree.put(".*playlist.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_charts);
    deezerListingMatchTree.put("charts", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_search);
    deezerListingMatchTree.put("search", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_personal);
    deezerListingMatchTree.put(".*personal", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_program);
    deezerListingMatchTree.put(".*program.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_history);
    deezerListingMatchTree.put(".*history", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_social);
    deezerListingMatchTree.put(".*follow.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_playlists);
    // These two patterns differ only in the separator before the digits. user:123 fits this one
    // and gets the playlists image, while user.123 fits the next and gets the user image. The
    // escaped dot there stops it from meaning any character.
    deezerListingMatchTree.put("user\\:\\d+", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_deezer_user);
    deezerListingMatchTree.put("user\\.\\d+", new ArrayMatchTree(image));

    deezerMatchTree.put("listing|directory", deezerListingMatchTree);

    mAirableMatchTree.put("deezer", deezerMatchTree);
  }

  /**
   * Builds two top-level entries. The first is airable, with feed and radio types plus a service
   * type keyed by ids such as airable.radios or tidal. The second is the airable.* pattern, with
   * filter, language and place types and a shared listing|directory subtree, written to cover
   * service names beginning with airable.
   */
  private static void initAirableImageMap() {
    ArrayMatchTree airableMatchTree = new ArrayMatchTree();
    Integer image;

    image = Integer.valueOf(R.drawable.ic_browse_airable_podcast);
    airableMatchTree.put("feed", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_radio);
    airableMatchTree.put("radio", new ArrayMatchTree(image));

    ArrayMatchTree airableServiceMatchTree = new ArrayMatchTree();
    // Service rows are told apart by id, with each id mapping to an image for that service.
    airableServiceMatchTree.put("airable.radios", new ArrayMatchTree(Integer.valueOf(R.drawable.ic_browse_airable_radio)));
    airableServiceMatchTree.put("airable.feeds", new ArrayMatchTree(Integer.valueOf(R.drawable.ic_browse_airable_podcast)));
    airableServiceMatchTree.put("tidal", new ArrayMatchTree(Integer.valueOf(R.drawable.ic_browse_airable_tidal)));
    airableServiceMatchTree.put("deezer", new ArrayMatchTree(Integer.valueOf(R.drawable.ic_browse_airable_deezer)));
    airableServiceMatchTree.put("napster", new ArrayMatchTree(Integer.valueOf(R.drawable.ic_browse_airable_napster)));
    airableServiceMatchTree.put("qobuz", new ArrayMatchTree(Integer.valueOf(R.drawable.ic_browse_airable_qobuz)));

    airableMatchTree.put("service", airableServiceMatchTree);

    // The plain airable key and the airable.* pattern both fit the service string airable, so
    // which subtree answers for it depends on how ArrayMatchTree resolves competing keys.
    mAirableMatchTree.put("airable", airableMatchTree);

    // Airable *
    ArrayMatchTree airableWildcardMatchTree = new ArrayMatchTree();

    image = Integer.valueOf(R.drawable.ic_browse_airable_filter);
    airableWildcardMatchTree.put("filter", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_language);
    airableWildcardMatchTree.put("language", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_location);
    airableWildcardMatchTree.put("place", new ArrayMatchTree(image));

    ArrayMatchTree airableListingMatchTree = new ArrayMatchTree();

    image = Integer.valueOf(R.drawable.ic_browse_airable_filter);
    airableListingMatchTree.put(".*filter.*", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_favorite);
    airableListingMatchTree.put("favorites", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_high_quality);
    airableListingMatchTree.put("hq", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_history);
    airableListingMatchTree.put("history", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_local_stations);
    airableListingMatchTree.put("local", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_new_stations);
    airableListingMatchTree.put("new", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_popular_stations);
    airableListingMatchTree.put("popular", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_recommendation);
    airableListingMatchTree.put("recommendations", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_search);
    airableListingMatchTree.put("search", new ArrayMatchTree(image));

    image = Integer.valueOf(R.drawable.ic_browse_airable_trending);
    airableListingMatchTree.put("trending", new ArrayMatchTree(image));

    airableWildcardMatchTree.put("listing|directory", airableListingMatchTree);

    mAirableMatchTree.put("airable.*", airableWildcardMatchTree);
  }

  /**
   * Walks the shared tree with three keys in fixed order, service then type then id, matching the
   * tree levels built above. For example, a deezer row of type directory with id user.42 is looked
   * up as {deezer, directory, user.42}. Rows with a null or empty service string skip the tree
   * entirely.
   */
  public Integer getBrowseImage(AAMInfoSingleRow browseRow) {
    if(TextUtils.isEmpty(browseRow.getAiabServiceStr()) == false) {

      String airableKey[] = new String[3];
      airableKey[0] = browseRow.getAiabServiceStr();
      airableKey[1] = browseRow.getAiabTypeStr();
      airableKey[2] = browseRow.getAiabId();

      // A null result means no path fitted and triggers the fallback below; a found image always
      // takes precedence over the default.
      Integer image = mAirableMatchTree.find(airableKey);
      if(image != null) {
        return image;
      }
    }

    // Reached both for rows without a service and for service rows the tree has no image for.
    return getDefaultBrowseImage(browseRow);
  }

  /**
   * A browsable row gets the browsable image even if it is also playable, and a row that is only
   * playable gets the playable image. A row that is neither yields null, so callers of either
   * public method must handle a null result.
   */
  public Integer getDefaultBrowseImage(AAMInfoSingleRow browseRow) {
    Integer image = null;
    if(browseRow.isBrowsable() == true) {
      image = Integer.valueOf(R.drawable.ic_browse_browsable);
    } else if(browseRow.isPlayable() == true) {
      image = Integer.valueOf(R.drawable.ic_browse_playable);
    }

    return image;
  }
}
