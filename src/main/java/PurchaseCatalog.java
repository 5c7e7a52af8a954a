/**
 * Tracks a purchase-availability state and decides which error code a buy or category request for
 * a given key gets. Product keys come from the comma-separated MG_PRODUCTS app property, and
 * category keys come from object 0 of the slot set by loadCatalog. A nonzero state survives
 * setStateAndLoad only if some category key equals some product key. getBuyError and getCatError
 * combine that state, per-key MG_BUYURI_/MG_CATURI_ app properties and the two URI modes.
 * loadCatalog must run before the state first becomes nonzero, because loading the categories
 * reads catalogData.source.
 */
public final class PurchaseCatalog
{
    public int catUriMode;
    public int productCount;
    public ByteString[] productIds;
    public BufferSlot catalogData;
    public int categoryCount;
    public int buyUriMode;
    public ByteString[] categoryIds;
    /**
     * Zero means disabled; setStatus accepts only 0 to 3, and setStateAndLoad may force the state
     * back to 0.
     */
    public int state;
    /**
     * Grows through setPendingKey, which appends rather than replaces.
     */
    public ByteString pendingKey;

    public PurchaseCatalog()
    {
        productIds = null;
        categoryIds = null;
        state = 0;
        pendingKey = new ByteString();
    }

    public final boolean isEnabled()
    {
        return state != 0;
    }

    private static boolean isTestEnv()
    {
        return false;
    }

    public static boolean isSandbox()
    {
        return false;
    }

    public final boolean hasCatalog()
    {
        return catalogData != null && catalogData.isSourceReady();
    }

    public final int getBuyError(ByteString str)
    {
        int i = 0;
        // Returns 0 unless all three checks pass; then it returns -20 in sandbox or -22 otherwise.
        if (isEnabled() && canUsePurchase() && matchesBuyUri(str))
        {
            if (isSandbox())
            {
                i = -20;
            }
            else
            {
                i = -22;
            }
        }
        return i;
    }

    public final int getCatError(ByteString str)
    {
        int i = 0;
        if (isEnabled())
        {
            if (canUsePurchase() && matchesCatUri(str))
            {
                if (isSandbox())
                {
                    i = -21;
                }
                else
                {
                    i = -23;
                }
            }
            else if (state == 2)
            {
                i = 0;
            }
            else
            {
                i = -16;
            }
        }
        return i;
    }

    public final void loadCatalog()
    {
        catalogData = GameApp.current().getSound().getSlot(65538);
    }

    private boolean matchesBuyUri(ByteString str)
    {
        boolean flag = isValidKey(GameEngine.getAppProperty2(buyUriFor(str)));
        // Mode 2 overrides the property lookup and forces a non-match.
        if (buyUriMode == 2)
        {
            flag = false;
        }
        return flag;
    }

    public static ByteString buyUriFor(ByteString str)
    {
        // For example, key "X" gives the property name "MG_BUYURI_X".
        return ByteUtil.stringToBuffer("MG_BUYURI_").append(str);
    }

    private boolean matchesCatUri(ByteString str)
    {
        boolean flag = isValidKey(GameEngine.getAppProperty2(catUriFor(str)));
        if (catUriMode == 2)
        {
            flag = false;
        }
        return flag;
    }

    public static ByteString catUriFor(ByteString str)
    {
        return ByteUtil.stringToBuffer("MG_CATURI_").append(str);
    }

    public final void setPendingKey(ByteString str)
    {
        pendingKey.append(str);
    }

    public final void refreshState()
    {
        // The store size becomes the state directly, without setStatus's 0..3 range check.
        setStateAndLoad(GameEngine.getStoreSize());
    }

    public final void setStatus(int i)
    {
        // Repeating the current state returns early, so the product/category match is not
        // re-checked.
        if (i != 0 && i != 1 && i != 2 && i != 3)
        {
            return;
        }
        if (state != i)
        {
            setStateAndLoad(i);
        }
    }

    public final void setBuyUriMode(int i)
    {
        // Out-of-range modes are ignored and the previous mode is kept.
        if (i == 0 || i == 1 || i == 2)
        {
            buyUriMode = i;
        }
    }

    public final void setCatUriMode(int i)
    {
        if (i == 0 || i == 1 || i == 2)
        {
            catUriMode = i;
        }
    }

    private void loadProducts()
    {
        ByteString str = new ByteString(GameEngine.getAppProperty2(ByteUtil.stringToBuffer("MG_PRODUCTS")));
        int count = 0;
        // A missing, empty or "NULL" property sets productCount to 0 but leaves productIds as it
        // was (null on first use), so the next enable tries loading again.
        if (isValidKey(str))
        {
            ByteString separator = new ByteString(ByteUtil.stringToBuffer(","));
            TokenReader tokenizer = new TokenReader(str, separator);
            count = tokenizer.countWords();
            productIds = readKeys(tokenizer, count);
        }
        productCount = count;
    }

    private void loadCategories()
    {
        ByteString str = ByteString.fromObject(catalogData.source.getObject(0));
        ByteString separator = new ByteString(ByteUtil.stringToBuffer(","));
        TokenReader tokenizer = new TokenReader(str, separator);
        categoryCount = tokenizer.countWords();
        categoryIds = readKeys(tokenizer, categoryCount);
    }

    private boolean anyProductMatches()
    {
        if (productCount > 0)
        {
            for (int i = 0; i < categoryCount; i++)
            {
                ByteString str = categoryIds[i];
                for (int j = 0; j < productCount; j++)
                {
                    if (str.contentEquals(productIds[j]))
                    {
                        return true;
                    }
                }

            }

        }
        return false;
    }

    private ByteString[] readKeys(TokenReader tokenizer, int count)
    {
        ByteString[] keys = null;
        // A zero count returns null. The array is sized from countWords on the same reader, and
        // each token is space-trimmed before it is stored.
        if (count > 0)
        {
            keys = new ByteString[count];
            int i = 0;
            while (tokenizer.hasMore())
            {
                keys[i++] = new ByteString(SlotUtil.trimSpaces(tokenizer.nextToken()));
            }
        }
        return keys;
    }

    private boolean canUsePurchase()
    {
        return isTestEnv() && (state == 2 || state == 3);
    }

    private void setStateAndLoad(int i)
    {
        // The state is assigned first so isEnabled sees the new value. The lists load lazily once
        // and stay cached across state changes; without any overlap between them the catalog drops
        // back to disabled.
        state = i;
        if (isEnabled())
        {
            if (productIds == null)
            {
                loadProducts();
            }
            if (categoryIds == null)
            {
                loadCategories();
            }
            if (!anyProductMatches())
            {
                state = 0;
            }
        }
    }

    private static boolean isValidKey(ByteString str)
    {
        // A key is valid when it is non-empty and is not the literal text "NULL".
        return str.length() > 0 && !str.contentEquals(ByteUtil.stringToBuffer("NULL"));
    }
}
