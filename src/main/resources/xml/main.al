Сказка о море-/txt/sea.txt
Зимний вечер-/txt/winter.txt
Стихи и песни-poems.al
