Песня ветра-/txt/wind.txt
