-- Folder 0, level 9: 2 electron(s), target zone top.
level{ground = "L_Ground0.png", scale = 1.3, target = {1, 415, 407}, score = {2, 16, 32, 64, 5, 6}, clouds = 2,
	{2, 3.61, 1.59, -2.09, -0.33}, {3, 4.39, 2.06, 0.26, -0.87}}
